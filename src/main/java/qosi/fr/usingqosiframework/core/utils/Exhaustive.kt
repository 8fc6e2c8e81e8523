package qosi.fr.usingqosiframework.core.utils

/**
 * Used as `when (x) { ... }.exhaustive`: turning the `when` into an expression makes the compiler
 * require every case of a sealed class or enum to be handled. Returns the receiver unchanged.
 */
val <T> T.exhaustive: T
    get() = this
