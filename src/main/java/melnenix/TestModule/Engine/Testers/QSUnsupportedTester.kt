package melnenix.TestModule.Engine.Testers

import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Model.Exceptions.QSTestError
import melnenix.TestModule.Model.QSAction
import melnenix.TestModule.Model.QSTestMetrics
import melnenix.TestModule.Model.QSTestStatus

/**
 * The tester of an action type that has none in this SDK build (sms, twitterPost, tvLive,
 * audioLive, unhandled): it fails to initialize (QSTestError.notFound, failed
 * status), so the runner records the failure and goes on with the next action.
 */
class QSUnsupportedTester(action: QSAction) : QSGenericTester(action) {

    override fun initialize(completionHandler: ICompletionHandler<Any?>) {
        val message = "no tester for the ${action.type} action"
        setComment(message)
        val map = resultMap(QSTestStatus.failed, QSTimeCalculation.noTime)
        map["time"] = System.nanoTime()
        completionHandler.onError(QSTestError.notFound, message, map)
    }

    override fun doTest(completionHandler: ICompletionHandler<Any?>) {
        initialize(completionHandler)
    }

    override fun doAfterTest(status: QSTestStatus?, metrics: QSTestMetrics?, completionHandler: ICompletionHandler<Any?>) {
        completionHandler.onSuccess(null)
    }

    override fun abort() {
        aborted = true
    }

    override fun handleTimeout(): HashMap<String, Any?> = hashMapOf("status" to QSTestStatus.failed)
}
