package melnenix.TestModule.Model.Exceptions

/**
 * Why a test or an asynchronous SDK step failed.
 */
enum class QSTestError {
    notFound,
    unknownError,
    unauthorized,
    initialisationFailed,
    failedDuringTest
}
