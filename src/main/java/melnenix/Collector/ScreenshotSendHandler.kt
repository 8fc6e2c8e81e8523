/*
 * Counts finished screenshot uploads in QSDataCollector and reports the end of the batch to
 * delegateForScreenshotsSending. Each callback, success or error, adds one to nbSent and sets the
 * shared isSent flag so the caller sees that this single upload completed.
 */
package melnenix.Collector

import kotlin.jvm.internal.Ref
import melnenix.SystemMetrics.Interfaces.IProgressResult
import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Model.Exceptions.QSTestError

/**
 * Internal class to handle success and error when sending screenshot from database to collector
 */
internal class ScreenshotSendHandler(private val isSent: Ref.BooleanRef) : ICompletionHandler<Int?> {
    override fun onSuccess(data: Int?) {
        QSDataCollector.delegateForScreenshotsSending?.didUploadResults(1)
        QSDataCollector.nbSent += 1
        // Example: with nbToSend = 3, an error followed by two successes leaves
        // sendingScreenshotFailed set, so the third call reports didFinishedWithError rather than
        // didFinished.
        if (QSDataCollector.nbSent >= QSDataCollector.nbToSend) {
            isSent.element = true
            if (QSDataCollector.sendingScreenshotFailed)
                QSDataCollector.delegateForScreenshotsSending?.didFinishedWithError("some error occured while sending screenshots")
            else
                QSDataCollector.delegateForScreenshotsSending?.didFinished()
        }
        else
        {
            isSent.element = true
        }
    }

    /**
     * An error increments nbSent without calling didUploadResults, so progress reports count only
     * successful uploads.
     */
    override fun onError(e: QSTestError, message: String, data: Any?) {
        QSDataCollector.sendingScreenshotFailed = true
        QSDataCollector.nbSent += 1
        if (QSDataCollector.nbSent >= QSDataCollector.nbToSend) {
            QSDataCollector.delegateForScreenshotsSending?.didFinishedWithError("some error occured while sending screenshots")
            isSent.element = true
        }
        else
        {
            isSent.element = true
        }
    }
}
