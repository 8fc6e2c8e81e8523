package melnenix.TestModule.Model.Exceptions

/**
 * Kinds of framework errors. A value is also returned in place of a reading that the system
 * metrics could not get (so such readings are typed Any and checked with `is QSGenericError`).
 */
enum class QSGenericError {
    unknownValue,
    wrongContext,
    catchedError,
    undefinedValue
}
