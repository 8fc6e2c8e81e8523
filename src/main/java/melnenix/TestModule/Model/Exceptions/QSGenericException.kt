/*
 * An Exception that carries a QSGenericError beside its optional message.
 */
package melnenix.TestModule.Model.Exceptions

class QSGenericException(val error: QSGenericError, message: String?) : Exception(message)
