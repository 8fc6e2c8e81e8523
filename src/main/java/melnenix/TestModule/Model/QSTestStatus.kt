package melnenix.TestModule.Model

/**
 * Outcome of a test.
 */
enum class QSTestStatus {
    unspecified,
    ok,
    failed,
    timeout,
    offline
}
