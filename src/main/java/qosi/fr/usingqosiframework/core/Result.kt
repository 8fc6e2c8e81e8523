/*
 * Wraps an operation's outcome as either a non-null data value or an exception, with a readable
 * string form.
 */
package qosi.fr.usingqosiframework.core

sealed class Result<out T> {
    data class Success<out T : Any>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Result.Success<*> -> "Success[data=$data]"
            is Result.Error -> "Error[exception=$exception]"
        }
    }
}
