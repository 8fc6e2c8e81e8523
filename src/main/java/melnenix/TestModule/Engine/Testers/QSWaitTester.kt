package melnenix.TestModule.Engine.Testers

import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Model.QSAction
import melnenix.TestModule.Model.QSTestMetrics
import melnenix.TestModule.Model.QSTestStatus

/**
 * Wait action: measures nothing and ends at once with an ok status; the runner then waits the
 * action's waitDuration (willWait, then doAfterTest) before the next action.
 */
class QSWaitTester(action: QSAction) : QSGenericTester(action) {

    override fun initialize(completionHandler: ICompletionHandler<Any?>) {
        callbackHandler()
        completionHandler.onSuccess(null)
    }

    override fun doTest(completionHandler: ICompletionHandler<Any?>) {
        val map = resultMap(QSTestStatus.ok, QSTimeCalculation.noTime)
        map["nanoEndTime"] = System.nanoTime()
        map["endTimeInMillis"] = System.currentTimeMillis()
        setProgress(100f)
        reportSuccess(completionHandler, map)
    }

    override fun doAfterTest(status: QSTestStatus?, metrics: QSTestMetrics?, completionHandler: ICompletionHandler<Any?>) {
        completionHandler.onSuccess(null)
    }

    override fun abort() {
        aborted = true
    }

    override fun handleTimeout(): HashMap<String, Any?> = hashMapOf("status" to QSTestStatus.timeout)
}
