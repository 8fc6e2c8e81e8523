package melnenix.TestModule.Model

/**
 * Duplex mode of the serving cell; stringValue is what is sent to the back end.
 */
enum class QSDuplexMode(val stringValue: String) {
    unknown("UNKNOWN"),
    fdd("FDD"),
    tdd("TDD")
}
