/*
 * Checks QSApiError.fromErrorCode: 401 and 403 both give unauthorized, 404 notFound, 500 and 503
 * serverError, while codes such as 400 and 0 give unknownError.
 */
package melnenix.Webservices

import org.junit.Assert.assertEquals
import org.junit.Test

class QSApiErrorTest {

    @Test
    fun httpCodesMapToErrorKinds() {
        assertEquals(QSApiError.unauthorized, QSApiError.fromErrorCode(401))
        assertEquals(QSApiError.unauthorized, QSApiError.fromErrorCode(403))
        assertEquals(QSApiError.notFound, QSApiError.fromErrorCode(404))
        assertEquals(QSApiError.serverError, QSApiError.fromErrorCode(500))
        assertEquals(QSApiError.serverError, QSApiError.fromErrorCode(503))
        assertEquals(QSApiError.unknownError, QSApiError.fromErrorCode(400))
        assertEquals(QSApiError.unknownError, QSApiError.fromErrorCode(0))
    }
}
