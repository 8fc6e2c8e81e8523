/*
 * Pins both lookups of QSCallDisconnectReason: enumFromInt maps a numeric code to a constant, and
 * enumFromString matches upper-case text.
 */
package melnenix.Call.call

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class QSCallDisconnectReasonTest {

    @Test
    fun lookupsGoByTheFixedCodeAndStringNotByOrderOrName() {
        // local is declared before error, yet error carries code 1 and local code 2
        assertEquals(QSCallDisconnectReason.error, QSCallDisconnectReason.enumFromInt(1))
        assertEquals(QSCallDisconnectReason.local, QSCallDisconnectReason.enumFromInt(2))
        assertEquals(QSCallDisconnectReason.call_pulled, QSCallDisconnectReason.enumFromInt(12))
        // 13 has no constant, so the lookup gives null rather than throwing.
        assertNull(QSCallDisconnectReason.enumFromInt(13))

        assertEquals(QSCallDisconnectReason.connection_manager_not_supported,
            QSCallDisconnectReason.enumFromString("CONNECTION_MANAGER_NOT_SUPPORTED"))
        // The constant's own lower-case name does not match.
        assertNull(QSCallDisconnectReason.enumFromString("local"))
    }
}
