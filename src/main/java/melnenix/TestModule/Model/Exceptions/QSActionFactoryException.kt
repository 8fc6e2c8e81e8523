/*
 * Exception carrying a QSActionFactoryError kind alongside an optional, possibly null, message.
 */
package melnenix.TestModule.Model.Exceptions

class QSActionFactoryException(val error: QSActionFactoryError, message: String?) : Exception(message)
