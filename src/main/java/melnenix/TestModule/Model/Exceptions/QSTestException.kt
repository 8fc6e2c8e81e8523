/*
 * An Exception that carries the QSTestError reason beside its optional message.
 */
package melnenix.TestModule.Model.Exceptions

class QSTestException(val error: QSTestError, message: String?) : Exception(message)
