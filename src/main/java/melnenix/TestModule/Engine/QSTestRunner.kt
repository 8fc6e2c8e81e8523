/*
 * Runs one network test through a QSGenericTester and reports its progress and its result to a
 * QSITesterDelegate. execute() records the network family and a baseline of device traffic, then
 * asks the tester to initialize. On success it posts a repeating sampling runnable and a timeout
 * runnable on a Handler and starts doTest. The first of the doTest success callback, the doTest
 * error callback and the timeout to pass ensureNotFinished copies the tester's result map into
 * metrics and calls finish. finish reports the measurement, works out a wait, may run the tester's
 * doAfterTest, and delays the final didFinish until at least minimumDuration ms have passed since
 * testNanoStart.
 */
package melnenix.TestModule.Engine

import android.os.Handler
import android.util.Log
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min
import melnenix.QOSI
import melnenix.SystemMetrics.QSSystemMetricsManager
import melnenix.TestModule.Engine.Testers.QSGenericTester
import melnenix.TestModule.Engine.Testers.QSTimeCalculation
import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Interfaces.IQSEventListener
import melnenix.TestModule.Interfaces.QSITesterDelegate
import melnenix.TestModule.Model.Exceptions.QSGenericError
import melnenix.TestModule.Model.Exceptions.QSGenericException
import melnenix.TestModule.Model.Exceptions.QSTestError
import melnenix.TestModule.Model.Exceptions.QSTestException
import melnenix.TestModule.Model.QSAction
import melnenix.TestModule.Model.QSActionType
import melnenix.TestModule.Model.QSBitrate
import melnenix.TestModule.Model.QSBitrateUnit
import melnenix.TestModule.Model.QSLaggable
import melnenix.TestModule.Model.QSNetworkFamily
import melnenix.TestModule.Model.QSTestInstantMetrics
import melnenix.TestModule.Model.QSTestMetrics
import melnenix.TestModule.Model.QSTestStatus
import melnenix.Utils.MyUtils

/**
 * Registers itself as the tester's IQSEventListener, so the tester can push named events through
 * traceEvent. isFinished is only ever set to true. Once a run has ended on an instance, any later
 * completion path guarded by ensureNotFinished on that same instance only logs.
 */
class QSTestRunner : IQSEventListener {
    // self
    internal val that: QSTestRunner = this

    /**
     * Not synchronized, and no handler is supplied, so the main constructor creates one on the
     * calling thread.
     */
    constructor(tester: QSGenericTester, delegate: QSITesterDelegate) : this(tester, false, delegate, null)

    constructor(tester: QSGenericTester, _synchronized : Boolean, delegate: QSITesterDelegate): this(tester, _synchronized, delegate, null)

    /**
     * The Handler() fallback needs the calling thread to have a Looper, and the Android
     * constructor throws without one. Callers on such threads must pass handlerWithLooper. The
     * runner registers as the tester's event listener here, so it receives traceEvent calls even
     * before execute runs.
     */
    constructor(tester: QSGenericTester, _synchronized : Boolean, delegate: QSITesterDelegate, handlerWithLooper: Handler?) {
        this.tester = tester
        this.delegate = delegate
        // The action setter only writes _action. The getter always returns tester.action, so this
        // assignment does not change what action reads back.
        this.action = tester.action
        try {
            // If getInstance throws, qsSystemMetricsManager stays null. The safe calls in execute
            // then leave currentFamily null.
            qsSystemMetricsManager = QSSystemMetricsManager.getInstance()
        } catch (e: QSGenericException) {
            e.printStackTrace()
        }
        // a handler created here uses the looper of the calling thread
        this.handler = handlerWithLooper ?: Handler()
        tester.setEventListener(this)
        this._synchronized = _synchronized
    }

    private lateinit var _action: QSAction
    /**
     * Reads go straight to the tester. The runner and the tester therefore always see the same
     * action, including its timeout, waitDuration and type.
     */
    internal var action : QSAction
        get() = tester.action
        set(value) {
            _action = value
        }

    /**
     * Set once by the first path through ensureNotFinished. The AtomicBoolean gives visibility
     * across threads, and the synchronized method gives the check-then-set atomicity.
     */
    internal val isFinished: AtomicBoolean = AtomicBoolean(false)
    internal lateinit var tester : QSGenericTester
    internal lateinit var delegate: QSITesterDelegate
    /**
     * Lower bound, in ms, on the time from testNanoStart to the final didFinish. temporisation
     * enforces it.
     */
    internal var minimumDuration: Int = 500
    /**
     * Created in execute. Every later metrics!! use assumes execute has already run.
     */
    var metrics: QSTestMetrics? = null
        private set
    /**
     * The previous sample sent to the delegate. It is the baseline for the instant bitrate and the
     * time source for progress.
     */
    var lastMetrics: QSTestInstantMetrics? = null
        private set
    var currentFamily: QSNetworkFamily? = null
        private set
    internal var progress : Float = 0.0f
        /**
         * Takes the larger of the time-based fraction and tester.progress, capped at 100. Example:
         * timeout 10 s and lastMetrics.elapsedTime 2500 ms give 2500 / 10000 = 0.25, which is 25.
         * If tester.progress is 40, the getter returns 40. A timeout of 0 or less, or no sample
         * yet, leaves only tester.progress.
         */
        @Synchronized get(){
            // elapsed time as a fraction of the timeout
            val expectedDurationP = if (lastMetrics == null || tester.action.timeout <= 0) 0.0f
            else lastMetrics!!.elapsedTime * 1.0f / (tester.action.timeout.toFloat() * 1000F)

            // get the progress in %
            return min(100f, max(expectedDurationP * 100, tester.progress))
        }
        set(value) {
            field = value
        }

    private var timer: Timer? = null
    private var mTimerTask: TimerTask? = null

    /**
     * Sampling tick. Each run reposts itself after DEFAULT_TIMER_VALUE ms until stopTimers or
     * abortTest removes it.
     */
    private var timerRunnable: Runnable? = null
    /**
     * Ends the run after action.timeout seconds unless another completion path finished first.
     */
    internal var timeoutRunnable: Runnable? = null

    private var qsSystemMetricsManager: QSSystemMetricsManager? = null
    /**
     * Device traffic counter for the action's direction, captured at execute. The value 0 means no
     * baseline, and globalDataTransfered then reports 0.
     */
    internal var globalTraffic: Long = 0
    private var _globalDataTransfered: Long = 0
    private var handler: Handler? = null
    private var _synchronized = false // when true, the remaining test time is added to the wait before doAfterTest
    /**
     * Traffic since the baseline, clamped at 0. Example: baseline 1,000,000 and current 1,250,000
     * give 250,000. A counter that fell below the baseline gives 0. Only QSGenericException is
     * caught, and it also yields 0.
     */
    val globalDataTransfered: Long
        get() {
            if (globalTraffic == 0L) return 0

            try {
                val dataTransfered = QSSystemMetricsManager.getInstance().qsTrafficsData?.getTraffic(tester.action.type.direction)?.minus(
                    globalTraffic
                )!!
                return if (dataTransfered < 0) 0 else dataTransfered
            } catch (ex: QSGenericException) {
                ex.printStackTrace()
            }

            return 0
        }

    /**
     * nanoTime readings around the run. testNanoStart is the reference point for temporisation;
     * testNanoEnd is stamped in finish.
     */
    internal var testNanoStart: Long = 0
    internal var testNanoEnd: Long = 0

    // MARK: - Test Runner
    fun execute() {
                // A QSGenericError network type maps to unknownFamily. A missing manager or
                // missing network data leaves currentFamily null.
                try {

                    currentFamily = if (qsSystemMetricsManager?.qsNetworkData?.type is QSGenericError) {
                        QSNetworkFamily.unknownFamily
                    } else {
                        qsSystemMetricsManager?.qsNetworkData?.type as QSNetworkFamily?
                    }
                } catch (ex: QSGenericException) {
                    ex.printStackTrace()
                }

                // Taken before initialization, so minimumDuration counts initialization time as
                // well.
                testNanoStart = System.nanoTime()

            // init metrics
            metrics = QSTestMetrics(MyUtils.getCurrentDate())
            try {
                // The baseline must be read before the tester starts. Otherwise traffic produced
                // by the test would be absorbed into it and globalDataTransfered would
                // under-report.
                globalTraffic =
                    QSSystemMetricsManager.getInstance().qsTrafficsData?.getTraffic(tester.action.type.direction)!!
            } catch (e: QSGenericException) {
                e.printStackTrace()
            }
            // Reschedules itself before sampling, so ticks keep their rate regardless of the
            // delegate's work. lastMetrics is replaced only after didUpdate, so each sample's
            // instant bitrate is measured against the previous sample.
            that.timerRunnable = object : Runnable {
                override fun run() {
                    handler?.postDelayed(this, DEFAULT_TIMER_VALUE.toLong())
                    val m = that.instantMetrics()
                    if (m != null){
                        delegate.didUpdate(m, that)
                        that.lastMetrics = m
                    }
                }
            }

        // Delegate order on success: willInitialize, willStart, then didUpdate ticks during
        // doTest. On initialization failure the order is willInitialize, then didFailInitializing.
        delegate.willInitialize(this)
        tester.initialize(object : ICompletionHandler<Any> {
            override fun onSuccess(data: Any?) {
                // Once set, instantMetrics measures elapsed time from this date instead of
                // startDate.
                metrics!!.initializedDate = Date()
                that.delegate.willStart(this@QSTestRunner)

                // This is Kotlin's scope function run, not Runnable.run. It posts the runnable, so
                // the first tick goes through the handler queue rather than running inline.
                that.timerRunnable?.run {
                    that.handler?.post(that.timerRunnable!!)
                }

                try {
                    // doTest is started before the timeout runnable is posted. If doTest completes
                    // synchronously, stopTimers finds no timeout to remove, and the timeout later
                    // posted only logs through ensureNotFinished.
                    tester.doTest(object : ICompletionHandler<Any> {
                        override fun onSuccess(dataReceived: Any) {
                            // Only a HashMap result is processed. Any other result leaves the run
                            // open, and the timeout runnable then ends it.
                            if (dataReceived is HashMap<*, *>){
                                var time = -1L
                                dataReceived as Map<String, Any>
                                // A missing key leaves time at -1. A Float value is truncated, so
                                // 12.9 becomes 12. A value that is neither Long nor Float makes
                                // the second cast throw.
                                if (dataReceived.containsKey("time")){
                                    time = try {
                                        (dataReceived["time"] as Long)
                                    } catch (ex : ClassCastException){
                                        (dataReceived["time"] as Float).toLong()
                                    }
                                }

                                // The status key is required, and a missing or null value makes
                                // this non-null cast throw. A failure with no device traffic since
                                // the baseline is reported as offline.
                                var status = dataReceived["status"] as QSTestStatus
                                if (status == QSTestStatus.failed && that.globalDataTransfered <= 0) status = QSTestStatus.offline

                                // computation type
                                var _computationType = QSTimeCalculation.defaultTime
                                if (dataReceived.containsKey("calculationType"))
                                    _computationType = dataReceived["calculationType"] as QSTimeCalculation

                                // qos start and end time

                                if (dataReceived.containsKey("nanoLaunchTime"))
                                    metrics!!.nanoLaunchTime = dataReceived["nanoLaunchTime"] as Long
                                if (dataReceived.containsKey("launchDate"))
                                    metrics!!.launchDate = dataReceived["launchDate"] as Date

                                // End times default to the moment the callback runs when the
                                // tester gives none.
                                if (dataReceived.containsKey("nanoEndTime")) metrics!!.nanoEndTime = dataReceived["nanoEndTime"] as Long
                                else
                                    metrics!!.nanoEndTime = System.nanoTime()

                                if (dataReceived.containsKey("endTimeInMillis")) metrics!!.endTimeInMillis = dataReceived["endTimeInMillis"] as Long
                                else
                                    metrics!!.endTimeInMillis = System.currentTimeMillis()

                                // defaultTime converts nanoEndTime minus nanoInitializedTime to ms
                                // and clamps it at 0. Example: 2,500,000,000 ns becomes 2500 ms.
                                // specificTime takes the reported time, which is -1 if absent. Any
                                // other type gives 0.
                                var elapsedTime :Long= 0
                                when (_computationType) {
                                    QSTimeCalculation.defaultTime -> {
                                        elapsedTime = if ((metrics!!.nanoEndTime - metrics!!.nanoInitializedTime) > 0L) (metrics!!.nanoEndTime - metrics!!.nanoInitializedTime)/1000000 else 0L
                                    }
                                    QSTimeCalculation.specificTime -> elapsedTime = time
                                    else -> {
                                        elapsedTime = 0
                                    }
                                }

                                // Each key below must hold exactly the boxed type it is cast to,
                                // Float, Int, Long or String. A Double under a Float key, for
                                // instance, throws ClassCastException.
                                metrics!!.testComment = tester.comment
                                // Most numeric fields are copied only when positive. A zero or
                                // negative value keeps whatever QSTestMetrics already holds.
                                if (dataReceived.containsKey("firstPingDelay")){
                                    val value = dataReceived["firstPingDelay"] as Float
                                    if (value > 0.0) metrics!!.firstPingDelay = dataReceived["firstPingDelay"] as Float
                                }

                                if (dataReceived.containsKey("packetLoss")){
                                    val value = dataReceived["packetLoss"] as Float
                                    if (value > 0.0) metrics!!.packetLoss = dataReceived["packetLoss"] as Float
                                }

                                if (dataReceived.containsKey("lagDuration"))
                                    metrics!!.lagDuration = dataReceived["lagDuration"] as Long

                                if (dataReceived.containsKey("elapsedTime"))
                                    metrics!!.elapsedTime = dataReceived["elapsedTime"] as Long

                                if (dataReceived.containsKey("launchDuration"))
                                    metrics!!.launchDuration = dataReceived["launchDuration"] as Long

                                if (dataReceived.containsKey("errorMsg")) metrics!!.errorMsg = dataReceived["errorMsg"] as String

                                if (dataReceived.containsKey("maxDelay")){
                                    val value = dataReceived["maxDelay"] as Float
                                    if (value > 0.0){
                                        metrics!!.maxDelay = dataReceived["maxDelay"] as Float
                                    }
                                }
                                if (dataReceived.containsKey("minDelay")) {
                                    val value = dataReceived["minDelay"] as Float
                                    if (value > 0.0) {
                                        metrics!!.minDelay = dataReceived["minDelay"] as Float
                                    }
                                }

                                if (dataReceived.containsKey("numberOfPacketSent")) {
                                    val value = dataReceived["numberOfPacketSent"] as Int
                                    if (value > 0) {
                                        metrics!!.numberOfPacketSent =
                                            dataReceived["numberOfPacketSent"] as Int
                                    }
                                }
                                if (dataReceived.containsKey("packetSize")) {
                                    val value = dataReceived["packetSize"] as Int
                                    if (value > 0) {
                                        metrics!!.packetSize = dataReceived["packetSize"] as Int
                                    }
                                }
                                // percentOfPacketLost, sigma, median and percentDropped accept 0.
                                // Unlike the positive-only fields above, a reported zero is
                                // stored.
                                if (dataReceived.containsKey("percentOfPacketLost")){
                                    val value = dataReceived["percentOfPacketLost"] as Int
                                    if (value >= 0){
                                        metrics!!.percentOfPacketLost = dataReceived["percentOfPacketLost"] as Int
                                    }
                                }

                                if (dataReceived.containsKey("sigma")){
                                    val value = dataReceived["sigma"] as Float
                                    if (value >= 0){
                                        metrics!!.sigma = dataReceived["sigma"] as Float
                                    }
                                }

                                if (dataReceived.containsKey("totalTime")){
                                    val value = dataReceived["totalTime"] as Float
                                    if (value > 0){
                                        metrics!!.totalTime = dataReceived["totalTime"] as Float
                                    }
                                }

                                if (dataReceived.containsKey("avgTime")){
                                    val value = dataReceived["avgTime"] as Float
                                    if (value > 0){
                                        metrics!!.avgTime = dataReceived["avgTime"] as Float
                                    }
                                }

                                if (dataReceived.containsKey("jitter")) {
                                    val value = dataReceived["jitter"] as Float
                                    if (value > 0.0) {
                                        metrics!!.jitter = dataReceived["jitter"] as Float
                                    }
                                }

                                if (dataReceived.containsKey("maxTime")) {
                                    val value = dataReceived["maxTime"] as Float
                                    if (value > 0) {
                                        metrics!!.maxTime = dataReceived["maxTime"] as Float
                                    }
                                }

                                if (dataReceived.containsKey("median")) {
                                    val value = dataReceived["median"] as Float
                                    if (value >= 0.0) {
                                        metrics!!.median = dataReceived["median"] as Float
                                    }
                                }

                                // minTime is copied without any range check, so 0 or a negative
                                // value is stored as given.
                                if (dataReceived.containsKey("minTime"))
                                    metrics!!.minTime = dataReceived["minTime"] as Float

                                if (dataReceived.containsKey("percentDropped")){
                                    val value = dataReceived["percentDropped"] as Float
                                    if (value >= 0.0) {
                                        metrics!!.percentDropped = dataReceived["percentDropped"] as Float
                                    }
                                }

                                // Captured as vals so the guarded lambda uses fixed values.
                                val finalElapsedTime = elapsedTime
                                val finalStatus = status
                                // updateMetrics runs before finish, so didFinishedMeasuring sees
                                // the final figures. stopTimers runs before finish, so no tick
                                // follows the finish callbacks.
                                ensureNotFinished {
                                    updateMetrics(finalElapsedTime)
                                    stopTimers()
                                    finish(finalStatus)
                                }
                            }
                        }

                        // stopTimers and abort run before the ensureNotFinished check. They
                        // therefore happen even when another path has already finished the run.
                        override fun onError(
                            error: QSTestError,
                            errorMsg: String,
                            dataReceived: Any?
                        ) {
                            that.stopTimers()
                            tester.abort()

                            // A non-map payload finishes with time 0 and status failed.
                            var time: Long = 0
                            var status = QSTestStatus.failed

                            if (dataReceived is HashMap<*, *>) {
                                dataReceived as Map<String, Any>
                                time = -1
                                if (dataReceived.containsKey("time")){

                                    time = try {
                                        (dataReceived["time"] as Long)
                                    } catch (ex : ClassCastException){
                                        (dataReceived["time"] as Float).toLong()
                                    }
                                }
                                // The status key is required here, as on the success path, and the
                                // offline rule is the same.
                                status = dataReceived["status"] as QSTestStatus
                                if (status == QSTestStatus.failed && that.globalDataTransfered <= 0) status = QSTestStatus.offline

                                if (dataReceived.containsKey("nanoLaunchTime"))
                                    metrics!!.nanoLaunchTime = dataReceived["nanoLaunchTime"] as Long

                                if (dataReceived.containsKey("launchDate"))
                                    metrics!!.launchDate = dataReceived["launchDate"] as Date

                                if (dataReceived.containsKey("nanoEndTime"))
                                    metrics!!.nanoEndTime = dataReceived["nanoEndTime"] as Long
                                else
                                    metrics!!.nanoEndTime = System.nanoTime()

                                if (dataReceived.containsKey("endTimeInMillis"))
                                    metrics!!.endTimeInMillis = dataReceived["endTimeInMillis"] as Long
                                else
                                    metrics!!.endTimeInMillis = System.currentTimeMillis()

                                if (dataReceived.containsKey("endTimeInMillis"))
                                    metrics!!.endTimeInMillis = dataReceived["endTimeInMillis"] as Long

                                // computation type
                                var calculationType = QSTimeCalculation.defaultTime
                                if (dataReceived.containsKey("calculationType"))
                                    calculationType = dataReceived["calculationType"] as QSTimeCalculation

                                // defaultTime replaces any reported time with the nanosecond
                                // difference in ms. It is not clamped here, so an end before the
                                // initialization instant gives a negative value. specificTime
                                // keeps the reported value, or -1 if absent.
                                when (calculationType) {
                                    QSTimeCalculation.defaultTime ->
                                        time =
                                            (metrics!!.nanoEndTime - metrics!!.nanoInitializedTime) / 1000000
                                    QSTimeCalculation.specificTime ->{}
                                    else ->
                                        time = 0
                                }

                                // Falls back to the error message when the tester has no comment.
                                metrics!!.testComment = tester.comment ?: errorMsg

                            }
                            // The timers were already stopped above, so this block only records
                            // metrics and finishes.
                            that.ensureNotFinished {
                                updateMetrics(time)
                                that.finish(status)
                            }


                        }
                    })
                } catch (ex: QSTestException) {
                    ex.printStackTrace()
                }



                    // if time out
                that.timeoutRunnable = Runnable {

                    Log.d(TAG, " ----- timeout ------ finished ?${that.isFinished}")
                    that.ensureNotFinished {
                        that.stopTimers()
                        val metrics = that.tester.handleTimeout()
                        if (metrics.containsKey("nanoLaunchTime"))
                            that.metrics!!.nanoLaunchTime = metrics["nanoLaunchTime"] as Long

                        if (metrics.containsKey("launchDate"))
                            that.metrics!!.launchDate = metrics["launchDate"] as Date

                        if (metrics.containsKey("nanoEndTime"))
                            that.metrics!!.nanoEndTime = metrics["nanoEndTime"] as Long
                        else
                            that.metrics!!.nanoEndTime = System.nanoTime()

                        if (metrics.containsKey("endTimeInMillis"))
                            that.metrics!!.endTimeInMillis = metrics["endTimeInMillis"] as Long
                        else
                            that.metrics!!.endTimeInMillis = System.currentTimeMillis()

                        if (metrics.containsKey("startTimeInMillis"))
                            that.metrics!!.startTimeInMillis = metrics["startTimeInMillis"] as Long

                        // Ping-like actions take their elapsed time only from the map's "time"
                        // value, as a Long or a Float truncated to Long. Without that key,
                        // updateMetrics is not called at all, so lag, data and elapsed fields keep
                        // their earlier values.
                        if (that.tester.action.type == QSActionType.latency
                            || that.tester.action.type == QSActionType.ping
                            || that.tester.action.type == QSActionType.pingTCP) {

                            that.metrics!!.testComment = that.tester.comment
                            if (!metrics.containsKey("time") || !metrics.containsKey("time")) {} else {
                                try {
                                    that.updateMetrics(metrics["time"] as Long)
                                } catch (e : java.lang.ClassCastException){
                                    that.updateMetrics((metrics["time"] as Float).toLong())
                                }

                            }
                        } else {
                            // All other actions use wall time since initialization. Example: a
                            // 30,000,000,000 ns difference gives 30000 ms.
                            val elapsedTime = (that.metrics!!.nanoEndTime - that.metrics!!.nanoInitializedTime) / 1000000
                            that.updateMetrics(elapsedTime)

                        }
                        that.finish(metrics["status"] as QSTestStatus)
                    }
                }

                that.timeoutRunnable?.let {
                    // action.timeout is in seconds. Example: 30 gives a 30000 ms delay.
                    handler?.postDelayed(it, (tester.action.timeout * 1000).toLong())
                }
            }

            // Initialization failure. No tick or timeout was posted, and finish is called
            // directly, without ensureNotFinished.
            override fun onError(error: QSTestError, errorMsg: String, dataReceived: Any?) {
                                var time: Long = 0
                var status = QSTestStatus.failed

                    // A non-map payload finishes with time 0 and status failed. A map without
                    // "time" also leaves time at 0, unlike the doTest paths, which use -1.
                    if (dataReceived is HashMap<*,*>){
                        dataReceived as Map<String, Any>
                        if (dataReceived.containsKey("time")){

                            time = try {
                                (dataReceived["time"] as Long)
                            } catch (e : ClassCastException){
                                (dataReceived["time"] as Float).toLong()
                            }


                        }


                        // The status key is required, and a failure with no device traffic becomes
                        // offline.
                        status = dataReceived["status"] as QSTestStatus

                        if (status == QSTestStatus.failed && that.globalDataTransfered <= 0) {
                            status = QSTestStatus.offline
                        }
                        if (dataReceived.containsKey("nanoLaunchTime"))
                            metrics!!.nanoLaunchTime = dataReceived["nanoLaunchTime"] as Long
                        if (dataReceived.containsKey("launchDate"))
                            metrics!!.launchDate = dataReceived["launchDate"] as Date
                        if (dataReceived.containsKey("nanoEndTime"))
                            metrics!!.nanoEndTime = dataReceived["nanoEndTime"] as Long
                        else
                            metrics!!.nanoEndTime = System.nanoTime()
                        if (dataReceived.containsKey("endTimeInMillis"))
                            metrics!!.endTimeInMillis = dataReceived["endTimeInMillis"] as Long
                        else
                            metrics!!.endTimeInMillis = System.currentTimeMillis()

                        // computation type
                        var calculationType = QSTimeCalculation.defaultTime
                        if (dataReceived.containsKey("calculationType"))
                            calculationType = dataReceived["calculationType"] as QSTimeCalculation

                        // For defaultTime the reported time is treated as a nanoTime reading and
                        // turned into ms since metrics.nanoStartTime. A missing "time" leaves it
                        // at 0.
                        if (calculationType == QSTimeCalculation.defaultTime && dataReceived.containsKey("time"))
                            time =
                                (time - metrics!!.nanoStartTime) / 1000000


                        metrics!!.testComment = tester.comment ?: errorMsg
                    }

                // The delegate gets didFailInitializing first. The run still goes through finish,
                // so didFinishedMeasuring and didFinish follow.
                Log.d(TAG, "$error  $errorMsg")
                delegate.didFailInitializing(error, this@QSTestRunner)

                updateMetrics(time)
                that.finish(status)


            }
        })
    }

    /**
     * Fills the final measurement fields. lagDuration arrives in ns and is stored in ms, so
     * 1,500,000,000 becomes 1500. The tester's byte count is stored only when positive, while
     * device traffic and elapsedTime are always overwritten.
     */
    internal fun updateMetrics(elapsedTime: Long){
        if (tester is QSLaggable) {
            metrics!!.lagCount = (tester as QSLaggable).lagCount
            metrics!!.lagDuration = (tester as QSLaggable).lagDuration / 1000000
        }

        if (tester.dataTransfered > 0){
            metrics!!.dataTransfered = tester.dataTransfered
        }

        metrics!!.deviceDataTransfered = that.globalDataTransfered

        metrics!!.elapsedTime = elapsedTime
    }
    /**
     * Only the first caller flips isFinished and runs its block, which makes the success and error
     * callbacks and the timeout runnable mutually exclusive. The method is synchronized so both cannot pass
     * the check at once.
     */
    @Synchronized internal fun ensureNotFinished(ifNotFinished: () -> Unit) {
        if (!that.isFinished.get()) {
            that.isFinished.set(true)
            ifNotFinished()
        } else {
            Log.d(QSTestRunner.TAG, "========ALREADY FINISHED========")
        }
    }

    /**
     * Reports didFinishedMeasuring at once, then decides how the run ends. Call and youtube
     * actions with a zero wait still run doAfterTest. Any positive wait triggers willWait followed
     * by doAfterTest. Otherwise the tester is aborted and didFinish is sent after temporisation.
     */
    internal fun finish(status: QSTestStatus) {
        testNanoEnd = System.nanoTime()
        val metrics = this.metrics

        delegate.didFinishedMeasuring(status, metrics, null, this@QSTestRunner)

        // Remaining part of the action timeout since metrics.startDate. Example: timeout 30 s with
        // 12 s elapsed gives 18000 ms. With waitDuration 5, a synchronized run waits 23000 ms and
        // a non-synchronized one 5000 ms. A run that overran its timeout makes the remainder
        // negative, which can bring the total to 0 or below.
        val timeout = ((1000L * tester.action.timeout) - (System.currentTimeMillis() - metrics!!.startDate.time))

        val totalDurationWait : Long = if (_synchronized)
            timeout + 1000L * tester.action.waitDuration
        else
            1000L * tester.action.waitDuration

        if ((tester.action.type == QSActionType.call || tester.action.type == QSActionType.youtube) && totalDurationWait == 0L){
            launchDoAfterTest(status, totalDurationWait)
        } else {
            if (totalDurationWait > 0) {
                delegate.willWait(totalDurationWait, that)
                launchDoAfterTest(status, totalDurationWait)
            } else {
                tester.abort()
                temporisation { delegate.didFinish(status, metrics, null, this@QSTestRunner) }
            }
        }
    }

    /**
     * Runs the tester's post-test step. On success it schedules the final callback for the rest of
     * the wait: with a 5000 ms wait and doAfterTest taking 1200 ms, the delay is 3800 ms. A
     * negative delay runs as soon as the handler can.
     */
    private fun launchDoAfterTest(status: QSTestStatus, toWait: Long){

        val beforeDoAfter = System.currentTimeMillis()
        tester.doAfterTest(status, metrics, object : ICompletionHandler<Any> {
            override fun onSuccess(data: Any?) {
                val endDate = System.currentTimeMillis()
                handler?.postDelayed({
                    that.tester.abort()
                    // A null result finishes with the runner's own status and metrics. A map
                    // supplies the status and metrics it requires. Any other type only aborts the
                    // tester, and no didFinish is sent from here.
                    if (data == null)
                        that.temporisation {
                            that.delegate.didFinish(
                                status,
                                that.metrics,
                                null,
                                that
                            )
                        }
                    else if (data is HashMap<*, *>) {
                        data as Map<String, Any>
                        val newStatus = data["status"] as QSTestStatus
                        val newMetrics = data["metrics"] as QSTestMetrics
                        // Call and youtube actions may override launchDuration on the metrics
                        // returned by the tester.
                        if (that.tester.action.type == QSActionType.call && data.containsKey("callLaunchDuration")){
                            Log.d("didTrace", "" + (data["callLaunchDuration"] as Long))
                            newMetrics.launchDuration = data["callLaunchDuration"] as Long
                        }
                        else if (that.tester.action.type == QSActionType.youtube && data.containsKey("youtubeLaunchDuration")){

                            Log.d("didTrace", "${that.metrics?.initialisationDelay} ---- ${(data["youtubeLaunchDuration"] as Long)}")
                            newMetrics.launchDuration = data["youtubeLaunchDuration"] as Long
                        }
                        that.temporisation {
                            that.delegate.didFinish(
                                newStatus,
                                newMetrics,
                                null,
                                that
                            )
                        }
                    }

                }, toWait - (endDate - beforeDoAfter))

                // Sends one more sample right away, before the delayed final callback.
                val m = instantMetrics()
                if (m != null){
                    delegate.didUpdate(m, this@QSTestRunner)
                    lastMetrics = m
                }
            }

            override fun onError(error: QSTestError?, errorMsg: String?, dataReceived: Any?) {
                TODO("not implemented")
            }
        })

    }

    /**
     * Removes pending posts of both runnables. Calling it when nothing is posted has no effect.
     */
    internal fun stopTimers() {
        that.timerRunnable?.let {
            handler?.removeCallbacks(it)
        }
        that.timeoutRunnable?.let {
            handler?.removeCallbacks(it)
        }
    }

    /**
     * Returns null before execute has created metrics. Elapsed time runs from initialization, or
     * from startDate if initialization has not completed.
     */
    private fun instantMetrics(): QSTestInstantMetrics?{
        if (metrics == null) return null

        val time = if (metrics!!.initializedDate != null) metrics!!.initializedDate!!.time
        else metrics!!.startDate.time

        val elapsedTime = System.currentTimeMillis() - time
        val dataTransfered: Long
        var isGlobalTraffic = false

        // Falls back to device-wide traffic when the tester reports no bytes. isGlobalTraffic marks that
        // case.
        if ((tester.dataTransfered > 0)) {
            dataTransfered = tester.dataTransfered
        } else {
            dataTransfered = globalDataTransfered
            isGlobalTraffic = true
        }

        // Average rate is bytes per second since the start. Example: 2,000,000 bytes in 4000 ms
        // gives 500,000 per second.
        var bitrate = if (elapsedTime > 0) QSBitrate(dataTransfered * 1.0 / ((elapsedTime) / 1000.0), QSBitrateUnit.ops)
        else QSBitrate(0.0)


        var instantBitrate = QSBitrate(0.0)

        // if can calculate the instant data bitrate
        if (lastMetrics != null){
            val interval = elapsedTime - lastMetrics!!.elapsedTime
            val dataTransferedInterval = dataTransfered - lastMetrics!!.dataTransfered
            if (interval > 0)
               instantBitrate = QSBitrate(dataTransferedInterval * 1.0 / ((interval)/ 1000.0), QSBitrateUnit.ops)
        }

        return QSTestInstantMetrics(instantBitrate, bitrate, elapsedTime, dataTransfered, isGlobalTraffic)
    }


    /**
     * The sample is built only to check that execute has run. The event is forwarded without it.
     */
    override fun traceEvent(eventName: String) {
        val m = instantMetrics()
        if (m != null)
            delegate.didTraceEvent(eventName)
    }

    /**
     * Stops the tester and removes pending runnables, but does not set isFinished or call finish.
     * No finish callbacks come from here, and a tester callback arriving later can still finish
     * the run.
     */
    fun abortTest() {
        tester.abort()

        that.timerRunnable?.let {
            handler?.removeCallbacks(it)
        }
        that.timeoutRunnable?.let {
            handler?.removeCallbacks(it)
        }
    }

    /**
     * Runs then at once when minimumDuration has passed since testNanoStart, otherwise on the
     * handler after the remainder. Example: 500 ms minimum and 320 ms elapsed give a 180 ms delay.
     */
    private fun temporisation(then: () -> Unit) {
        val currentNanoTime = System.nanoTime()
        val duration = ((currentNanoTime - testNanoStart) / 1000000)

        if (duration >= minimumDuration){
            then()
        } else {
            val duration = minimumDuration - ((currentNanoTime - testNanoStart) / 1000000).toLong()
            handler?.postDelayed({ then() }, duration)
        }
    }

    companion object {

        /**
         * Tick interval in ms, read when the companion is first initialized. Later configuration
         * changes apply only if this var is reassigned.
         */
        var DEFAULT_TIMER_VALUE = QOSI.configuration?.testUpdateRate ?: QOSI.DEFAULT_TEST_UPDATE_RATE
        private val TAG = "QSTestRunner"
    }
}
