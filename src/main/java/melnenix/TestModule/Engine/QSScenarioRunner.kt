/*
 * Runs a QSScenario's action factories as a sequence of tests, repeated over a number of loops,
 * while tracing each test and reporting progress to a QSScenarioRunnerDelegate. start() either
 * schedules the scenario through an AlarmManager broadcast (auto-launch and background scenarios)
 * or begins at once, after an optional wait until an "exactTimeForTest" time. Each test goes
 * startTest, then createAction, then QSGenericTester, then QSTestRunner. The runner's
 * QSITesterDelegate callbacks update the state, feed the QSTracer and end in next(), which posts
 * the following index or the next loop on the Handler. A Timer task shares the State value to
 * report percentages or the remaining wait, and stop() sets isFinished so that pending steps end
 * the run instead of starting new tests.
 */
package melnenix.TestModule.Engine

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log

import java.util.Date
import java.util.Timer
import java.util.TimerTask

import melnenix.Collector.QSDataCollector
import melnenix.Database.room.Entities.QSScenario
import melnenix.Database.room.Entities.QSServer
import melnenix.Database.room.Entities.QSTimeoutGroup
import melnenix.Monitoring.QSMonitoringProEngine
import melnenix.QOSI
import melnenix.Receivers.AlarmReceiverForAutolaunch
import melnenix.Receivers.AlarmReceiverForBackgroundTest
import melnenix.SystemMetrics.Managers.QSLocationManager
import melnenix.SystemMetrics.Managers.QSLocationManagerHuawei
import melnenix.SystemMetrics.QSSystemMetricsManager
import melnenix.TestModule.Engine.Testers.QSGenericTester
import melnenix.TestModule.Engine.Testers.QSYoutubeIframeTester
import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Interfaces.QSIActivityContextDelegate
import melnenix.TestModule.Interfaces.QSITesterDelegate
import melnenix.TestModule.Interfaces.QSScenarioRunnerDelegate
import melnenix.TestModule.Interfaces.QSUIITesterDelegate
import melnenix.TestModule.Model.Exceptions.QSActionFactoryException
import melnenix.TestModule.Model.Exceptions.QSGenericError
import melnenix.TestModule.Model.Exceptions.QSGenericException
import melnenix.TestModule.Model.Exceptions.QSTestError
import melnenix.TestModule.Model.LocationType
import melnenix.TestModule.Model.QSAction
import melnenix.TestModule.Model.QSActionType
import melnenix.TestModule.Model.QSLaunchMode
import melnenix.TestModule.Model.QSNetworkFamily
import melnenix.TestModule.Model.QSScenarioType
import melnenix.TestModule.Model.QSStreamTracable
import melnenix.TestModule.Model.QSTestInstantMetrics
import melnenix.TestModule.Model.QSTestMetrics
import melnenix.TestModule.Model.QSTestStatus
import melnenix.TestModule.Model.QSTrafficDirection
import melnenix.TestModule.Model.QSUserObservations
import melnenix.Utils.MyUtils

/* -- QSScenarioRunner.kt --
*
*   is the class used to run each QSScenario available for the current user
* */

class QSScenarioRunner(
        val scenario : QSScenario,
        var observations: QSUserObservations?,
        private val delegate: QSScenarioRunnerDelegate
) {
    // region Enum and Sub Classes
    sealed class State {
        /**
         * No test running; set when a test finishes and when the script ends; once isFinished is
         * also true, the progress task cancels its own timer in this state.
         */
        object idle : State()
        /**
         * Holds the wall-clock Date the runner will resume at; the progress task reports date.time
         * minus now to the delegate as the remaining wait.
         */
        data class waiting(val date : Date) : State()
        /**
         * The only state in which next() moves on; every skip path in startTest sets it before
         * calling next().
         */
        object testing : State()
        /**
         * Set at the top of startTest and kept until the tester delegate's willStart callback; the
         * progress task sends nothing in this state.
         */
        object initializing : State()
    }

    /**
     * Public mirror of State without the waiting date; each assignment to state in this class is
     * paired with the matching value here.
     */
    enum class QSRunningState {
        IDLE,
        INITIALIZING,
        TESTING,
        WAITING,
    }
    // endregion

    // region State Properties : Scenario
    internal var _currentAction: QSAction? = null
    /**
     * Index into scenario.actions of the test being run; next() advances from it and the progress
     * formula adds the current test's ratio to it.
     */
    internal var currentTestIndex = 0
        private set

    /**
     * Set by stop() and at the end of the script; startTest and next() check it so queued steps
     * close the run rather than start another test.
     */
    internal var isFinished = false

    internal var state: State = State.idle
    var runningState: QSRunningState = QSRunningState.IDLE
    /**
     * Zero-based number of completed cycles; next() increments it only inside the tracer's
     * finishCycle callback, before scheduling the next loop.
     */
    var loopCount = 0
        private set

    /**
     * Set only by stop() and cleared by start(map); exposed through hasBeenStopped().
     */
    private var hasBeenStopped: Boolean = false

    /**
     * Alias of this for use inside anonymous objects, where this refers to the object itself.
     */
    internal val that: QSScenarioRunner = this
    // endregion

    // region State Properties : Test
    private var qsSystemMetricsManager: QSSystemMetricsManager? = null

    /**
     * Runs its task on the Timer's own thread, so the task reads state, runner and
     * currentTestIndex while the Handler thread changes them.
     */
    internal var progressTimer: Timer? = null
    /**
     * Counts didUpdate calls within one test; reset to 0 in startTest and used to keep only every
     * n-th update for tracing.
     */
    private var numberOfTimerTicks: Int = 0

    /**
     * Built once in init and reused across all cycles and tests of this runner.
     */
    internal var tracer: QSTracer? = null
    /**
     * Numbers timed traces within a test starting at 1; the trace numbered 1 is labelled
     * QSTracer.FIRST_TIMER_TRACE.
     */
    private var traceIndex = 1
    /**
     * Handshake between didFinish and the trace save: the save's completion handler, or the
     * no-trace path, sets it to true, and didFinish clears it after waiting.
     */
    internal var tracerHasRecordedEverything = false
    private var runner: QSTestRunner? = null
    // endregion

    // region Behavioral Properties
    internal var overrideLoop: Int? = null
    /**
     * Number of cycles to run; Int.MAX_VALUE stands for endless looping when the configured count
     * is 0.
     */
    private var totalLoopCount: Int = 1
    /**
     * Pause between cycles in milliseconds.
     */
    private var loopDelay = 0
    /**
     * Timeout groups covering the current action index; rebuilt at each startTest.
     */
    private var togs: ArrayList<QSTimeoutGroup> = ArrayList(0)

    /**
     * Non-null only when started through start(map); null means a plain start(), which makes an
     * auto scenario schedule itself instead of running.
     */
    internal var launchingOptions: HashMap<String,Any>? = null
    internal var overrideLoopDelay: Long? = null

    /**
     * Chosen in init and chosen again before each new loop; passed to createAction and to the
     * tracer at cycle start.
     */
    lateinit var currentServer: QSServer
        private set

    lateinit var videoServer : QSServer
        private set
    // endregion

    //background scripts
    private var isInBackgroundMode = false
    /**
     * Supplied by the background constructor; otherwise start() creates it, bound to the calling
     * thread's Looper, so tests, loop delays and waits run on that thread.
     */
    private var handler: Handler? = null
    /**
     * Only these action types run while isInBackgroundMode is true; startTest skips any other
     * type.
     */
    private val authorizedActionInBackgroundMode = arrayOf<QSActionType>(QSActionType.download,
                                                    QSActionType.request,
                                                    QSActionType.latency,
                                                    QSActionType.uploadEmbedded,
                                                    QSActionType.uploadGenerated)


    // region Initialization & Determination of test & server running mode
    init {
        // If getInstance throws, the manager stays null and every ?. location call below does
        // nothing.
        println(" init")
        try {
            qsSystemMetricsManager = QSSystemMetricsManager.getInstance()
        }
        catch (error: QSGenericException) {
            error.printStackTrace()
        }
        // Reverse and IP geocoding flags come from the scenario configuration.
        this.tracer = QSTracer(this.scenario.configuration.reverseGeocoding, this.scenario.configuration.ipGeocoding)

        // A configured loopCount of 0 becomes Int.MAX_VALUE (loop until stopped); 3 gives three
        // cycles, loop indices 0 to 2.
        this.totalLoopCount = if (this.scenario.configuration.loopCount == 0) Int.MAX_VALUE
        else this.scenario.configuration.loopCount
        // Configured in seconds: a loopDelay of 5 gives 5000 ms, a null one gives 0.
        this.loopDelay = (this.scenario.configuration.loopDelay?:0)*1000
        val configuration = QOSI.configuration
        if (configuration!=null) {
            // When chooseServer returns null, or no configuration exists, a server is built from
            // the default test server's URL.
            currentServer = configuration.chooseServer()?: QSServer(QOSI.defaultTestServer?.url)
            videoServer = configuration.chooseVideoServer()?: QSServer(QOSI.defaultTestServer?.url)
        }
        else {
            currentServer = QSServer(QOSI.defaultTestServer?.url)
            videoServer = QSServer(QOSI.defaultTestServer?.url)
        }

    }

    /**
     * Runs after init and overrides the configured loop settings; a null argument keeps the
     * configured value, 0 again means endless, and loopDelay is in seconds.
     */
    constructor(scenario: QSScenario, observations: QSUserObservations?, delegate: QSScenarioRunnerDelegate, loopCount :Int?, loopDelay: Int?) : this(scenario, observations, delegate) {
        if (loopCount!=null) {
            println(" 2nd constructor")
            this.totalLoopCount = if (loopCount == 0) Int.MAX_VALUE
                                    else loopCount
        }
        if (loopDelay!=null)
            this.loopDelay = loopDelay*1000
    }

    /**
     * Marks background mode and keeps the given Handler, so start() does not create one and
     * startTest restricts action types.
     */
    constructor(scenario: QSScenario, observations: QSUserObservations?, delegate: QSScenarioRunnerDelegate, handler: Handler) : this(scenario, observations, delegate) {
        isInBackgroundMode = true
        this.handler = handler
    }
    // endregion

    // region Scenario Start, Pause, Resume and Stop
    fun start(map : Map<String, Any?>) {
        // Null values are dropped because launchingOptions holds non-null Any values only.
        this.hasBeenStopped = false
        this.launchingOptions = HashMap<String, Any>().apply { map.forEach { (k, v) -> if (v != null) put(k, v) } }
        this.start()
    }

    /**
     * Decides between scheduling the scenario for later and running it now; only the last branch
     * actually runs tests.
     */
    fun start() {
        // if the scenario is auto
        //      and it is not a background scheduled script
        //          then call the autoscenariolauncher to reschedule automatically this scenario

        if (isInBackgroundMode) {
            Log.d("scenarioRunner", "already got handler")
        }
        else {
            handler = Handler()
        }

        // An auto scenario started without options is not run here: an alarm is scheduled and
        // start() returns, so its tests run only when start is called with options.
        if (this.scenario.configuration.getLaunchMode()==QSLaunchMode.auto
                && launchingOptions==null
                && this.scenario.getType()!=QSScenarioType.BACKGROUND) {
            launchAutolaunchService()
            Log.d(TAG, "===launching autolaunch service =====")
            return
        }

        // a background scenario without the background mode option is scheduled instead of run
        if (this.scenario.getType() == QSScenarioType.BACKGROUND && launchingOptions?.containsKey("background_mode") != true) {
            // The option is read as an Int number of hours; a null value makes the service use its
            // 30-day default.
            launchBackgroundTestService(this.launchingOptions?.get("background_test_session_duration") as Int?)
            Log.d(TAG, "===launching backgroundTest service =====")
            // Closes the delegate when it is an Activity, since nothing runs in it after
            // scheduling.
            if (delegate is Activity)
                delegate.finish()
            return
        }
        // else proceed normally (start script right now)
        Log.d(TAG, "===launching real scenario =====")
        // From here on the scenario runs in this call.
        QOSI.setIsScenarioRunning(true)
        this.currentTestIndex = 0
        this.isFinished = false
        // The location listener runs throughout the tests and is restarted again when the script
        // ends.
        qsSystemMetricsManager?.startLocationListener(if (MyUtils.isHuaweiBrand()) QSLocationManagerHuawei.BEST_ACCURACY_LISTENER else QSLocationManager.BEST_ACCURACY_LISTENER)

        // The "background_mode" option overrides the flag set by the constructor; its value is
        // cast to Boolean.
        if (launchingOptions?.containsKey("background_mode") == true)
            this.isInBackgroundMode = launchingOptions?.get("background_mode") as Boolean
        // When user input is asked, the whole start sequence below happens only once the
        // delegate's beforeTest reports observations through onSuccess.
        if (this.scenario.configuration.askUserInput) {
            this.delegate.beforeTest(this, object : ICompletionHandler<QSUserObservations> {
                override fun onSuccess(data: QSUserObservations?) {
                    that.observations = data

                    // Same branching as the no-input path below, written through that because this
                    // is the handler object here.
                    if (that.launchingOptions != null && that.launchingOptions?.containsKey("exactTimeForTest") == true) {
                        // alter the state to waiting until the exact time for test
                        that.state = State.waiting(Date(that.launchingOptions?.get("exactTimeForTest") as Long))
                        that.runningState = QSRunningState.WAITING

                        // The timer starts before the wait so that the delegate receives the
                        // remaining time while waiting.
                        that.startProgressTimer()

                        // start the script after waitingUntil date
                        waitBeforeTest(that.launchingOptions, handler) {
                            that.state = State.testing
                            that.runningState = QSRunningState.TESTING
                            startTest(index = 0)
                        }
                    }
                    else {
                        that.state = State.testing
                        that.runningState = QSRunningState.TESTING
                        startTest(index = 0)
                        // Without a wait the first test is launched before the progress timer is
                        // created.
                        that.startProgressTimer()
                    }
                }

                override fun onError(e: QSTestError?, message: String?, o: Any?) {
                    TODO("not implemented")
                }
            })
        }
        else {
            // "exactTimeForTest" is cast to Long and taken as epoch milliseconds.
            if (launchingOptions != null && launchingOptions?.containsKey("exactTimeForTest") == true) {
                // alter the state to waiting until the exact time for test
                this.state = State.waiting(Date(this.launchingOptions?.get("exactTimeForTest") as Long))
                runningState = QSRunningState.WAITING

                startProgressTimer()

                // start the script after waitingUntil date
                waitBeforeTest(this.launchingOptions, handler) {
                    that.state = State.testing
                    that.runningState = QSRunningState.TESTING
                    startTest(index = 0)
                }
            }
            else {
                this.state = State.testing
                runningState = QSRunningState.TESTING
                startTest(index = 0)
                startProgressTimer()
            }
        }
    }

    /**
     * Runs then() at once unless a future "exactTimeForTest" exists; for example a value of now
     * plus 60000 posts then() 60 s later, while a past time or a null handler runs it immediately.
     */
    private fun waitBeforeTest(launchingOptions: HashMap<String, Any>?, handler: Handler?, then: () -> Unit) {
        if (launchingOptions==null) {
            then()
            return
        }
        if (launchingOptions.containsKey("exactTimeForTest")) {
            val delta = (launchingOptions.get("exactTimeForTest") as Long)-System.currentTimeMillis()
            Log.d(TAG,"delta = $delta")
            if (delta<=0) { then() }
            else {
                if (handler!=null) {
                    handler.postDelayed({
                        Log.d(TAG,"OK, finished waiting"); then()}, delta)
                }
                else {
                    Log.e(TAG,"error while waiting for test : Handler is null"); then()
                }
            }
        }
        else {
            then()
        }
    }

    /**
     * Pauses location updates only; a running test is not paused.
     */
    fun pause() {
        qsSystemMetricsManager!!.pauseLocationListener()
    }

    /**
     * Restarts the same best-accuracy listener that start() uses, with the Huawei variant chosen
     * by device brand.
     */
    fun resume() {
        qsSystemMetricsManager!!.startLocationListener(if (MyUtils.isHuaweiBrand()) QSLocationManagerHuawei.BEST_ACCURACY_LISTENER else QSLocationManager.BEST_ACCURACY_LISTENER)
    }

    /**
     * isFinished is set before the runner is aborted, so any callback reaching startTest or next()
     * afterwards ends the run instead of continuing it.
     */
    fun stop() {
        QOSI.setIsScenarioRunning(false)
        this.isFinished = true
        this.hasBeenStopped = true
        QOSI.stopMonitoringPro()
        this.runner?.abortTest()
        // The tracer is told whether the interrupted action was traceable; with no current action
        // it is treated as not traced.
        this.tracer?.abort(this._currentAction?.let { this.shouldBeTraced(it) } ?: false, this.scenario)
        // Stopping the timer also reports a final 100 percent to the delegate.
        this.stopProgressTimer()
    }
    // endregion

    // region Executors, Communication, Communication
    private fun startTest(index: Int) {

        // After a stop, next() either closes the script (state testing) or returns without doing
        // anything.
        if(isFinished) {
            next()
            Log.d(TAG,"skipping tests because script was cancelled")
            return
        }

        // Start of cycle
        if(index==0) this.delegate.cycleWillStart(that)
        // Monitoring starts only at the first test of the first loop, so one monitoring session
        // covers all cycles.
        if (index == 0 && loopCount == 0 && scenario.configuration.monitoringEnabled) startMonitoringPro()

        // Reset / Init Test Variables
        this.state = State.initializing
        runningState = QSRunningState.INITIALIZING
        // Resetting the tick counter restarts trace thinning for every test.
        this.numberOfTimerTicks = 0

        this.currentTestIndex = index
        this.traceIndex = 1

        // Re-Set Timeout Groups for new Cycle (prevents timeout Groups from check all the times after their Date())
        val timeoutGroups = this.scenario.getTimeoutGroups(index)
        // Groups returned for this index get a fresh start date, so their timeout counts from this
        // cycle, not from an earlier one.
        timeoutGroups.forEach { it.startDate = Date() }
        this.togs.addAll(timeoutGroups)
        // Keeps groups whose range from..from+length-1 contains index; for example from 2 with
        // length 3 covers indexes 2, 3 and 4 and is dropped at 5.
        this.togs = this.togs.filter { tog -> tog.from <= index && tog.from + tog.length > index  } as ArrayList<QSTimeoutGroup>

        // Timeout Group Preemptive Check
        this.togs.forEach {  tog ->
            if (tog.didTimeout()) {
                // A timed-out group skips this test: state is set to testing so next() proceeds,
                // and return leaves startTest from inside the inline forEach.
                this.state = State.testing
                runningState = QSRunningState.TESTING
                this.next()
                return
            }
        }

        // TestRunner : Creating Action
        val action : QSAction? = this.createAction(this.currentTestIndex, this.currentServer, this.videoServer)

        // An action that cannot be created is skipped the same way.
        if (action==null) {
            this.state = State.testing
            runningState = QSRunningState.TESTING
            this.next()
            return
        }
        // Kept for logging, stop(), UI embedding and the trace save in didFinish.
        _currentAction = action


        //if scheduledTask, let's skip this action if it is not among authorized actions
        if (this.isInBackgroundMode && authorizedActionInBackgroundMode.contains(action.type)==false) {
            // Skipped actions still advance through next(), so a background run moves on to the
            // allowed types.
            Log.e(TAG,"[ScriptRunner] action ${action.type} is not allowed in Background mode, skipping")
            this.state = State.testing
            runningState = QSRunningState.TESTING
            this.next()
            return
        }

        Log.d(TAG, "[ScriptRunner] Starting test  ${this._currentAction!!.type}  n°${index+1} / ${this.scenario.actions.size}  loop :${this.loopCount}")
        // GenericTester
        val tester = QSGenericTester.buildTester(action, QSSystemMetricsManager.getContext(), this.scenario.configuration)

        // UI testers get their layout from the delegate; testers needing an Activity get the
        // delegate's activity context.
        if (tester is QSUIITesterDelegate) {
            tester.setEmbeddedLayout(this.delegate.embeddingLayoutFor(this._currentAction!!, that))
        }

        if (tester is QSIActivityContextDelegate) {
            tester.setActivityContext(delegate.activityContext)
        }

        // TestRunner : Creation with TesterDelegate, TestRunner Instantiation, Test Start
        val clockMode : Boolean = this.scenario.configuration.clockMode

        // QSTestRunner reports through these callbacks: willStart sets testing, willWait sets
        // waiting, and didFinish saves the trace, reports, and calls next().
        val delegate = object : QSITesterDelegate {
            override fun willInitialize(qsTestRunner: QSTestRunner?) {
                this@QSScenarioRunner.delegate.testWillInitialize(tester.action, that)
            }

            override fun didTraceEvent(event: String?) {

                Log.d(TAG,">>>>>>>> didTraceEvent:${event}")

                // Traces from stream testers also carry the streaming state and quality; others
                // pass null for both.
                if (tester is QSStreamTracable) {
                    tracer?.trace(0, event ?: "", null, (tester as QSYoutubeIframeTester).streamingState, tester.streamingQuality)
                }
                else {
                    tracer?.trace(0, event ?: "", null, null, null)
                }
            }

            // Reports the failure and aborts the tester; this callback does not call next()
            // itself.
            override fun didFailInitializing(error: QSTestError, testRunner: QSTestRunner) {
                Log.d(TAG, "[Script] test failed to initialize. Action type :${testRunner.action.type} error :${error}" )
                this@QSScenarioRunner.delegate.testDidFailToStart(tester.action, that)
                tester.abort()
            }

            override fun willStart(testRunner: QSTestRunner) {
                Log.d(TAG, "[Script] test will start. Action type ${testRunner.action.type}" )
                // Leaves initializing; from now on the progress task reports this test's progress.
                state = State.testing
                that.runningState = QSRunningState.TESTING
                this@QSScenarioRunner.delegate.testDidStart(testRunner.action, that)
            }

            override fun didUpdate(metrics: QSTestInstantMetrics, progress: Float, testRunner: QSTestRunner) {
                val testIndex = currentTestIndex
                val totalTests = scenario.actions.size
            }

            override fun didUpdate(metrics: QSTestInstantMetrics?, testRunner: QSTestRunner?) {
                // Every update is forwarded to the delegate; only some are traced.
                this@QSScenarioRunner.delegate.testDidUpdate(metrics, testRunner!!.action, that)

                // Tracing : Filter which measures should be traced
                val iTrace = ((numberOfTimerTicks++) % ((QOSI.configuration!!.traceRate / (QOSI.configuration!!.testUpdateRate * 1.0f)).toInt()) == 0)

                if(iTrace && shouldBeTraced(testRunner.action)){
                    // Global-traffic metrics are traced with 0 transferred bytes; otherwise the
                    // test's dataTransfered is recorded.
                    if (metrics?.isGlobalTraffic as Boolean) {
                        if (tester is QSStreamTracable) {
                            tracer?.trace(0, if (traceIndex==1) QSTracer.FIRST_TIMER_TRACE else "", traceIndex++, (tester as QSYoutubeIframeTester).streamingState, tester.streamingQuality)
                        }
                        else {
                            tracer?.trace(0, if (traceIndex==1) QSTracer.FIRST_TIMER_TRACE else "", traceIndex++)
                        }
                    }
                    else {
                        if (tester is QSStreamTracable) {
                            tracer?.trace(metrics!!.dataTransfered, if (traceIndex==1) QSTracer.FIRST_TIMER_TRACE else "", traceIndex++, (tester as QSYoutubeIframeTester).streamingState, tester.streamingQuality)
                        }
                        else {
                            tracer?.trace(metrics!!.dataTransfered, if (traceIndex==1) QSTracer.FIRST_TIMER_TRACE else "", traceIndex++)
                        }
                    }
                }
            }

            // Measurement is over, so tracer recording stops; saving the trace and moving on
            // happen in didFinish.
            override fun didFinishedMeasuring(status: QSTestStatus, metrics: QSTestMetrics, error: QSTestError?, testRunner: QSTestRunner) {

                Log.d(TAG, "[Script] test did finish measuring. Action type :${testRunner.action.type} Status :${status}" )
                this@QSScenarioRunner.delegate.testDidFinishMeasuring(testRunner.action, that)
                tracer?.tracing = false
                val testIndex = currentTestIndex
                val totalTests = scenario.actions.size
            }

            override fun willWait(waitingTime: Long, testRunner: QSTestRunner?) {
                Log.d(TAG, "Will wait until :${Date(Date().time + waitingTime)}")
                // The waiting date lets the progress task count down to the end of the test's
                // wait.
                that.state = State.waiting(Date(Date().time + waitingTime))
                that.runningState = QSRunningState.WAITING
            }

            // Adds a final "error" or "offline" trace for failed or offline tests, saves the
            // trace, reports the result, waits for the save, then moves on.
            override fun didFinish(status: QSTestStatus, metrics: QSTestMetrics, error: QSTestError?, testRunner: QSTestRunner) {
                if(shouldBeTraced(testRunner.action)){
                    if (status==QSTestStatus.failed) {
                        if (tester is QSStreamTracable) {
                            tracer?.trace(metrics.dataTransfered, "error", null, (tester as QSYoutubeIframeTester).streamingState, tester.streamingQuality)
                        }
                        else {
                            tracer?.trace(metrics.dataTransfered, "error", null, null, null)
                        }
                    }
                    else if (status==QSTestStatus.offline) {
                        if (tester is QSStreamTracable) {
                            tracer?.trace(metrics.dataTransfered, "offline", null, (tester as QSYoutubeIframeTester).streamingState, tester.streamingQuality)
                        }
                        else {
                            tracer?.trace(metrics.dataTransfered, "offline", null, null, null)
                        }
                    }


                    // With no tracer there is nothing to save, so the flag is set here and the
                    // wait below ends at once.
                    if(tracer == null) {
                        Log.d(TAG, "tracer is null!!")
                        tracerHasRecordedEverything = true
                    }
                    // Tracing : trace save
                    tracer?.finishTracingTest(status, _currentAction!!, metrics, error, object : ICompletionHandler<Any?> {
                        // Success and error both release the wait, so a failed save does not stall
                        // the scenario.
                        override fun onSuccess(data: Any?) {
                            that.tracerHasRecordedEverything = true
                        }

                        override fun onError(e: QSTestError?, message: String?, o: Any?) {
                            that.tracerHasRecordedEverything = true
                        }
                    })
                }
                else { // no trace to save
                    // Actions with a stationary traffic direction save no trace.
                    tracerHasRecordedEverything = true
                }

                // Idle is set before testDidFinish so the delegate sees the finished state.
                that.state = State.idle
                that.runningState = QSRunningState.IDLE

                this@QSScenarioRunner.delegate.testDidFinish(status, testRunner.action, metrics, that)

                // Wait end of Trace Save
                while( !tracerHasRecordedEverything){
                    // Polls every 100 ms on the callback's thread until the save handler sets the
                    // flag, so the next test starts only after this test's trace is saved.
                    Thread.sleep(100)
                    Log.d(TAG, "waiting for end of recording")
                }
                // Cleared so the next test waits for its own save.
                tracerHasRecordedEverything = false

                // this is the normal state for a test, before entering next()
                that.state = State.testing
                that.runningState = QSRunningState.TESTING
                that.next()
            }
        }

        // The runner is given the scenario Handler for its callbacks and timing.
        this.runner = QSTestRunner(tester, clockMode , delegate, handler)

        // A new tracer cycle starts at index 0 with the observations and the server of this loop.
        if(index==0) this.tracer?.startNewCycle(this.scenario, that.observations, that.currentServer)
        if(shouldBeTraced(this._currentAction!!)) this.tracer?.startTracingTest()

        // Starting the runner leads to the QSITesterDelegate callbacks above.
        this.runner!!.execute()
    }

    /**
     * Advances to the next action, to the next loop, or ends the script; any state other than
     * testing makes it return without effect.
     */
    private fun next() {
        if (that.state != State.testing) {
            Log.d(TAG, "that.state != State.testing, aborting")
            return
        }
        val nextIndex = currentTestIndex+1
        // With 3 actions and currentTestIndex 2, nextIndex is 3, so the cycle is over.
        if (nextIndex < scenario.actions.size && !isFinished) {
            Log.d(TAG, "[ScriptRunner] Process next test ")
            // Sends buffered monitoring data between tests; the flag is true when a distant
            // monitoring session id is positive.
            QOSI.monitoringProEngine?.send(QOSI.distantMonitoringProSessionId > 0)
            // Posted on the Handler rather than called directly, so the current callback returns
            // before the next test starts.
            this.handler?.post{ startTest(nextIndex)}
        }
        else { // Scenario Finished
            // With totalLoopCount 3, loops 0 and 1 start another cycle and loop 2 ends the script.
            if (this.loopCount < this.totalLoopCount-1 && !isFinished) {

                Log.d(TAG, "[ScriptRunner] Process next cycle ")
                // The next loop is set up only inside finishCycle's callback, after the cycle has
                // been closed.
                this.tracer?.finishCycle {
                    if (this.scenario.getConfiguration().sendCycleOnFinish) {
                        QSDataCollector.sendCyclesToServer(this.scenario.getConfiguration().keepTraces)
                    }
                    Log.d(TAG, "[ScriptRunner] finished cycle, waiting next loop... in :${this.loopDelay} ms")
                    loopCount++
                    if (QOSI.configuration!=null) {
                        // A server is chosen again for each loop.
                        currentServer = QOSI.configuration!!.chooseServer()
                        videoServer = QOSI.configuration!!.chooseVideoServer()
                    }

                    // Waiting until now plus loopDelay lets the progress task count down between
                    // cycles.
                    this.state = State.waiting(Date(Date().time + this.loopDelay))
                    runningState = QSRunningState.WAITING
                    Runnable { this.startTest(0) }.let { handler?.postDelayed(it,this.loopDelay.toLong()) }
                }
            }
            else { // Script Finished Event
                // Script end: the run is marked finished and idle, so the progress task stops its
                // timer and reports 100 percent on its next tick.
                isFinished = true
                that.state = State.idle
                that.runningState = QSRunningState.IDLE
                QOSI.setIsScenarioRunning(false)
                QOSI.stopMonitoringPro()
                this.delegate.scriptDidFinish(this)
                // Cycles are sent to the server only when sendCycleOnFinish is set; && skips the
                // send otherwise.
                this.tracer?.finishCycle { this.scenario.getConfiguration().sendCycleOnFinish  && QSDataCollector.sendCyclesToServer(this.scenario.getConfiguration().keepTraces)}

                // Restarts the best-accuracy location listener after the last cycle.
                qsSystemMetricsManager?.startLocationListener(if (MyUtils.isHuaweiBrand()) QSLocationManagerHuawei.BEST_ACCURACY_LISTENER else QSLocationManager.BEST_ACCURACY_LISTENER)

                Log.d(TAG, "[ScriptRunner] finished cycle 5GMark")
            }
        }
    }
    // endregion

    // region Utils
    private fun createAction(index: Int, currentServer: QSServer?, videoServer: QSServer?): QSAction? {
        // A null factory, a network type reported as QSGenericError, a missing default test
        // server or a factory exception all yield null, and the caller skips the action.
        val factory = this.scenario.actions[index] ?: return null
        var currentNetworkType: QSNetworkFamily? = null
        try {
            // Reading network data can throw QSGenericException when framework components are
            // missing.
            val cn =this.qsSystemMetricsManager?.qsNetworkData?.type
            if (cn is QSGenericError) {
                return null
            }
            currentNetworkType = cn as QSNetworkFamily?
        }
        catch (ge: QSGenericException) {
            Log.w(TAG, "some essential framework components are missing, generally due to missing permissions like READ_PHONE_STATE permission: the measurements will be unusable!")
            currentNetworkType = null
        }

        try {
            // The factory picks its configuration for the network family, which is null when
            // unknown.
            val configuration = factory.bestConfiguration(currentNetworkType)
            return  if (QOSI.defaultTestServer == null) null else factory.generateAction(configuration, currentServer, videoServer)
        } catch (e: QSActionFactoryException) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Each tick reports, depending on state, test progress, the remaining wait, or the final 100
     * percent.
     */
    private fun startProgressTimer() {
        progressTimer = Timer()

        val task = object : TimerTask() {
            override fun run() {
                when (that.state) {
                    is State.testing -> {
                        // Runner progress is a percentage of the current test; before any runner
                        // exists the tick sends nothing.
                        val ratio = that.runner?.progress ?: return
                        // Overall percentage across actions: with 4 actions, index 1 and ratio 50,
                        // p is 100 * (1 + 0.5) / 4 = 37.5.
                        val p =100f * (this@QSScenarioRunner.currentTestIndex + ratio / 100f) / this@QSScenarioRunner.scenario.actions.size.toFloat()

                        if (this@QSScenarioRunner.totalLoopCount != Int.MAX_VALUE) {
                            val loopProgress = (1.0f * this@QSScenarioRunner.loopCount + p / 100f) / this@QSScenarioRunner.totalLoopCount.toFloat()
                        }

                        // After a stop the delegate sees 100 percent instead of a partial value.
                        if (!this@QSScenarioRunner.isFinished) {
                            that.delegate.testDidUpdate(ratio, p,that)
                        }
                        else {
                            that.delegate.testDidUpdate(100F, 100F,that)
                        }
                    }
                    is State.waiting -> {
                        // Remaining milliseconds until the waiting date; negative once the date
                        // has passed.
                        val date = (that.state as State.waiting).date
                        that.delegate.runner(that,date.time- Date().time)
                    }
                    is State.idle -> {
                        // The timer cancels itself here once the script has finished.
                        if (this@QSScenarioRunner.isFinished) {
                            this@QSScenarioRunner.stopProgressTimer()
                            Log.d(TAG, "inside progressTimer => forcing with idle state")
                            Log.d(TAG, "2 - setting progress = 100")
                            that.delegate.testDidUpdate(100F, 100F, that)
                        }
                    }
                    is State.initializing -> {
                    }
                }
            }
        }

        // First tick runs immediately, then every testUpdateRate milliseconds.
        progressTimer!!.scheduleAtFixedRate(task, 0, QOSI.configuration?.testUpdateRate!!.toLong())
    }

    /**
     * Cancelling also reports a final 100 percent to the delegate.
     */
    private fun stopProgressTimer() {
        progressTimer?.cancel()
        progressTimer?.purge()
        progressTimer = null

        Log.d(TAG,"3 - setting progress = 100")
        that.delegate.testDidUpdate(100F,100F, that)
    }

    /**
     * Schedules an AlarmReceiverForAutolaunch broadcast 5 s from now with the launch data as
     * extras; request code 100 with FLAG_CANCEL_CURRENT replaces an earlier pending alarm intent
     * using the same code.
     */
    private fun launchAutolaunchService() {
        val now = System.currentTimeMillis();
        Log.d(TAG, "inside launchAutolaunchService")
        val alarmIntent: Intent = Intent(QSSystemMetricsManager.getContext(), AlarmReceiverForAutolaunch::class.java)
        val bundle = Bundle()
        alarmIntent.putExtra("initialTime", now)
        // Both auto-launch delays are configured in seconds; a first delay of 60 gives
        // exactTimeForTest = now + 60000.
        alarmIntent.putExtra("repeatingInterval", this.scenario.configuration.autoLaunchNextDelay!!*1000L)
        alarmIntent.putExtra("exactTimeForTest", now+this.scenario.configuration.autoLaunchFirstDelay!!*1000) //the first delay will be the next test
        alarmIntent.putExtra("withAlongMonitoring", this.scenario.configuration.monitoringEnabled)
        alarmIntent.putExtra("scenario_id", scenario.objectId)
        if (this.observations!=null)
            alarmIntent.putExtra("user_observations", this.observations!!.serialize())

        if (this.scenario.configuration.monitoringEnabled) {
            // Monitoring frequency is converted from seconds to milliseconds.
            alarmIntent.putExtra("monitoringFrequency", this.scenario.configuration.monitoringFrequency!!*1000)
            alarmIntent.putExtra("monitoringBatchSize", this.scenario.configuration.monitoringBatchSize!!)
        }
        val pendingIntent = PendingIntent.getBroadcast(QSSystemMetricsManager.getContext(), 100, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        // set alarm
        val alarmManager = QSSystemMetricsManager.getContext()?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, now + 5000, pendingIntent)
    }

    /**
     * Schedules an AlarmReceiverForBackgroundTest broadcast 2 s from now carrying the session end
     * time, the repeat interval and the first test time.
     */
    private fun launchBackgroundTestService(sessionDuration : Int?) {
        val now = System.currentTimeMillis();
        Log.d(TAG, "inside launchBackgroundTestService")
        val alarmIntent: Intent = Intent(QSSystemMetricsManager.getContext(), AlarmReceiverForBackgroundTest::class.java)
        if (sessionDuration==null)
            // Without a session duration the session ends after 30 days: 24 * 3600 * 1000 * 30 =
            // 2,592,000,000 ms; a duration of 2 gives 7,200,000 ms.
            alarmIntent.putExtra("background_test_ending_time", now+(24L*3600*1000)*30) //by default, 1 month (x msec/hour * x hours/days * 30 days)
        else
            alarmIntent.putExtra("background_test_ending_time", now+(sessionDuration*1000L)*3600)
        alarmIntent.putExtra("scenario_id", scenario.objectId)

        if (this.observations!=null)
            alarmIntent.putExtra("user_observations", this.observations!!.serialize())

        val delayBetween2Tests = this.scenario.configuration.autoLaunchNextDelay
        if (delayBetween2Tests==null)
            // Without a configured delay, tests repeat every 30 minutes, 1,800,000 ms.
            alarmIntent.putExtra("repeatingInterval", 30L*60*1000) //by default, 30min
        else
            alarmIntent.putExtra("repeatingInterval", delayBetween2Tests*1000L)

        val firstDelay = this.scenario.configuration.autoLaunchFirstDelay
        if (firstDelay==null)
            // Without a first delay, the first test comes 60,000 ms after scheduling.
            alarmIntent.putExtra("exactTimeForTest", now+1L*60*1000) //by default, 1min
        else
            alarmIntent.putExtra("exactTimeForTest", now+firstDelay*1000L) //the first delay will be the next test

        // Request code 105 differs from the auto-launch alarm's 100, so the two pending intents do
        // not replace each other.
        val pendingIntent = PendingIntent.getBroadcast(QSSystemMetricsManager.getContext(), 105, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        // set alarm
        val alarmManager = QSSystemMetricsManager.getContext()?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // From API 23 an alarm-clock alarm is used; older versions use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(now + 2000, pendingIntent), pendingIntent)
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, now + 2000, pendingIntent);
        }
        else  {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, now + 2000, pendingIntent);
        }
    }

    /**
     * Monitors the run (its scenario has monitoringEnabled): a session of the scenario and its
     * observations, a log every monitoringFrequency seconds, sent by batches of monitoringBatchSize
     * logs between tests and in full when the run ends (QOSI.stopMonitoringPro).
     */
    private fun startMonitoringPro() {
        // Without an application context no monitoring starts.
        val engine = QSMonitoringProEngine(QOSI.applicationContext ?: return)
        // Monitoring data from any previous session is cleared before a new engine is created.
        QOSI.clearMonitoringPro()
        // A negative initialize result stops the engine and leaves monitoring off.
        if (engine.initialize() < 0) return engine.stop()
        scenario.configuration.monitoringBatchSize?.let { engine.bddBatchSize = it }
        // Missing observations are replaced by an unspecified location with empty fields.
        engine.updateProperties(hashMapOf("scenarioId" to scenario.objectId.toInt(),
            "user_observations" to (observations ?: QSUserObservations(LocationType.unspecified, "", "", ""))))
        QOSI.monitoringProEngine = engine
        QOSI.isMonitoringPro = true
        // The frequency is in seconds: 10 gives a period of 10000 ms; without one the QOSI default
        // is used.
        engine.start((scenario.configuration.monitoringFrequency?.toLong() ?: QOSI.MONITORING_FREQUENCY_DEFAULT) * 1000)
    }

    fun hasBeenStopped(): Boolean {
        return hasBeenStopped
    }

    /**
     * Only actions whose traffic direction is stationary go untraced.
     */
    internal fun shouldBeTraced(action: QSAction) : Boolean {
        return when (action.type.direction) {
            QSTrafficDirection.stationary -> {
                false
            }
            else -> {
                true
            }
        }
    }
    // endregion

    companion object {
        const val TAG = "QSScenarioRunner"
    }
}
