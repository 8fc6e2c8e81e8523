package melnenix.TestModule.Interfaces

import android.content.Context
import android.view.ViewGroup
import melnenix.TestModule.Engine.QSScenarioRunner
import melnenix.TestModule.Model.QSAction
import melnenix.TestModule.Model.QSTestInstantMetrics
import melnenix.TestModule.Model.QSTestMetrics
import melnenix.TestModule.Model.QSTestStatus
import melnenix.TestModule.Model.QSUserObservations

/**
 * The host of a scenario run (test screen, background service): gives the context and views the
 * testers need and follows the run.
 */
interface QSScenarioRunnerDelegate {

    val activityContext: Context

    /** Called before the first test when the scenario asks for user input; the host answers through the handler. */
    fun beforeTest(runner: QSScenarioRunner, completionHandler: ICompletionHandler<QSUserObservations>)

    fun cycleWillStart(runner: QSScenarioRunner)

    fun testWillInitialize(action: QSAction?, runner: QSScenarioRunner)

    fun testDidStart(action: QSAction, runner: QSScenarioRunner)

    fun testDidFailToStart(action: QSAction, runner: QSScenarioRunner)

    fun testDidFinishMeasuring(action: QSAction, runner: QSScenarioRunner)

    fun testDidFinish(status: QSTestStatus, action: QSAction, metrics: QSTestMetrics, runner: QSScenarioRunner)

    /** Time left, in ms, while the runner waits before the next test or loop. */
    fun runner(runner: QSScenarioRunner, remainingDuration: Long)

    /** Progress of the current test and of the whole scenario, in percent. */
    fun testDidUpdate(testCompletion: Float, globalCompletion: Float, runner: QSScenarioRunner)

    fun testDidUpdate(metrics: QSTestInstantMetrics?, action: QSAction, runner: QSScenarioRunner)

    fun scriptDidFinish(runner: QSScenarioRunner)

    /** The layout a tester that shows something may draw into, or null. */
    fun embeddingLayoutFor(action: QSAction, runner: QSScenarioRunner): ViewGroup?
}
