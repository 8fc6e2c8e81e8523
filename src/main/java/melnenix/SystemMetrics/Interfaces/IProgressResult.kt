package melnenix.SystemMetrics.Interfaces

/**
 * Progress of an upload: one call per uploaded result, then either didFinished or
 * didFinishedWithError.
 */
interface IProgressResult<T> {
    fun didUploadResults(result: T)

    fun didFinished()

    fun didFinishedWithError(error: String)
}
