/*
 * Exception pairing a QSApiError value with an optional, possibly null, detail message.
 */
package melnenix.TestModule.Model.Exceptions

import melnenix.Webservices.QSApiError

class QSApiException(val error: QSApiError, message: String?) : Exception(message)
