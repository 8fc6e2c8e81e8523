package melnenix.TestModule.Engine.Testers

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telecom.Call
import android.telecom.TelecomManager
import melnenix.Call.call.QSCallDisconnectReason
import melnenix.Call.call.QSCallState
import melnenix.Call.call.QSCallStateListener
import melnenix.Call.call.callholder.QSCurrentCallHolder
import melnenix.QOSI
import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Model.Exceptions.QSTestError
import melnenix.TestModule.Model.QSAction
import melnenix.TestModule.Model.QSTestMetrics
import melnenix.TestModule.Model.QSTestStatus

/**
 * Call action: calls the number the action names (its resource) and measures the call's set-up.
 *
 * The call is placed through the TelecomManager (ACTION_CALL before API 23); the app, as default
 * dialer, sees it in its QSInCallService, which opens QSCallActivity and broadcasts each state of
 * the call (QOSI.ACTION_LISTEN_CALL_STATE), heard here through a [QSCallStateListener]. The answer
 * (active state) is the launch; the launch duration (callLaunchDuration, ms from placing the call to
 * the answer) replaces the runner's in doAfterTest. The test ends when the call is disconnected (by
 * the remote side, or hung up on the call screen): ok when it had been answered, failed otherwise,
 * the disconnect cause ([disconnectReason]) in the test's comment. When the action's timeout comes
 * first, the tester hangs up and broadcasts QOSI.ACTION_LISTEN_END_OF_CALL (the call screen closes):
 * an answered call held until then ends ok, else in timeout; doAfterTest then waits (a few seconds
 * at most) for the disconnection to report its cause.
 */
class QSCallTester(action: QSAction) : QSGenericTester(action) {

    /** Why the call ended (null until it did). */
    @Volatile var disconnectReason: QSCallDisconnectReason? = null
        private set

    /** The last state the in-call service reported (null until one). */
    @Volatile var callState: QSCallState? = null
        private set

    /** ms from placing the call to its answer; -1 until answered. */
    @Volatile var callLaunchDuration: Long = -1L
        private set

    private val main = Handler(Looper.getMainLooper())
    private var appContext: Context? = null
    private var number: String = ""
    private var testHandler: ICompletionHandler<Any?>? = null
    private var afterTest: (() -> Unit)? = null
    @Volatile private var nanoTestStart = 0L
    @Volatile private var answeredAtMillis = 0L
    @Volatile private var ended = false
    @Volatile private var reported = false

    private val stateListener = object : QSCallStateListener() {
        override fun onCallStateChanged(state: Int, time: Long, disconnectCauseCode: Int?) {
            onState(state, time, disconnectCauseCode)
        }
    }

    override fun initialize(completionHandler: ICompletionHandler<Any?>) {
        callbackHandler()
        val ctx = context?.applicationContext
        number = action.resource?.trim() ?: ""
        val problem = when {
            ctx == null -> QSTestError.initialisationFailed to "no context to place the call from"
            number.isEmpty() -> QSTestError.initialisationFailed to "no number to call"
            ctx.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED ->
                QSTestError.unauthorized to "the CALL_PHONE permission is not granted"
            else -> null
        }
        if (problem != null) {
            setComment(problem.second)
            val map = resultMap(QSTestStatus.failed, QSTimeCalculation.noTime)
            map["time"] = System.nanoTime()
            completionHandler.onError(problem.first, problem.second, map)
            return
        }
        appContext = ctx
        stateListener.register(ctx!!)
        setProgress(0f)
        completionHandler.onSuccess(null)
    }

    override fun doTest(completionHandler: ICompletionHandler<Any?>) {
        callbackHandler()
        testHandler = completionHandler
        nanoTestStart = System.nanoTime()
        val ctx = appContext ?: return
        val uri = Uri.fromParts("tel", number, null)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                (ctx.getSystemService(Context.TELECOM_SERVICE) as TelecomManager).placeCall(uri, Bundle())
            } else {
                ctx.startActivity(Intent(Intent.ACTION_CALL, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            traceEvent("callPlaced")
        } catch (e: RuntimeException) {   // SecurityException, no telephony
            stateListener.unregister(ctx)
            val message = "the call to $number could not be placed: ${e.message}"
            setComment(message)
            val map = resultMap(QSTestStatus.failed, QSTimeCalculation.defaultTime)
            map["nanoEndTime"] = System.nanoTime()
            map["endTimeInMillis"] = System.currentTimeMillis()
            reportError(completionHandler, QSTestError.failedDuringTest, message, map)
        }
    }

    /** A state broadcast by the in-call service (main thread). */
    private fun onState(state: Int, time: Long, disconnectCauseCode: Int?) {
        if (ended || aborted && afterTest == null) return
        callState = QSCallState.enumFromInt(state)
        when (state) {
            Call.STATE_CONNECTING, Call.STATE_DIALING -> {
                setProgress(maxOf(getProgress(), 10f))
                traceEvent("callDialing")
            }
            Call.STATE_ACTIVE -> if (nanoLaunchTime == 0L) {
                markLaunch()
                answeredAtMillis = time
                callLaunchDuration = (nanoLaunchTime - nanoTestStart) / 1_000_000
                setProgress(50f)
                traceEvent("callActive")
            }
            Call.STATE_DISCONNECTED -> onDisconnected(time, disconnectCauseCode ?: 0)
        }
    }

    private fun onDisconnected(time: Long, causeCode: Int) {
        ended = true
        appContext?.let { stateListener.unregister(it) }
        val reason = QSCallDisconnectReason.enumFromInt(causeCode) ?: QSCallDisconnectReason.unknown
        disconnectReason = reason
        traceEvent("callDisconnected")
        setProgress(100f)
        val answered = nanoLaunchTime > 0
        setComment(describe(reason, causeCode, time))
        afterTest?.let { afterTest = null; it(); return }   // the runner already finished (timeout)
        val handler = testHandler ?: return
        if (reported) return
        reported = true
        val status = if (answered && reason != QSCallDisconnectReason.error) QSTestStatus.ok else QSTestStatus.failed
        val map = resultMap(status, QSTimeCalculation.defaultTime)
        putLaunchValues(map)
        map["nanoEndTime"] = System.nanoTime()
        map["endTimeInMillis"] = System.currentTimeMillis()
        if (answered) map["launchDuration"] = callLaunchDuration
        if (status != QSTestStatus.ok) map["errorMsg"] = getComment()
        map["disconnectCause"] = reason.stringValue
        reportSuccess(handler, map)
    }

    private fun describe(reason: QSCallDisconnectReason, causeCode: Int, time: Long): String {
        val answer = if (nanoLaunchTime > 0)
            "answered after $callLaunchDuration ms, lasted ${maxOf(0L, time - answeredAtMillis)} ms"
        else "not answered"
        return "call to $number $answer; disconnect cause ${reason.stringValue} ($causeCode)"
    }

    /** Hangs the call up and tells the call screen (QSCallActivity) to close. */
    private fun endCall() {
        val ctx = appContext ?: return
        main.post {
            QSCurrentCallHolder.hangUp()
            ctx.sendBroadcast(Intent(QOSI.ACTION_LISTEN_END_OF_CALL).setPackage(ctx.packageName))
        }
    }

    /** The action's timeout: the call is hung up; an answered call held until then is ok. */
    override fun handleTimeout(): HashMap<String, Any?> {
        reported = true
        val map = HashMap<String, Any?>()
        map["status"] = if (nanoLaunchTime > 0) QSTestStatus.ok else QSTestStatus.timeout
        if (nanoLaunchTime > 0) map["nanoLaunchTime"] = nanoLaunchTime
        launchDate?.let { map["launchDate"] = it }
        if (!ended) endCall()
        return map
    }

    /**
     * After the test: the launch duration (callLaunchDuration) when the call was answered, with the
     * final status and, once the call is disconnected (waited for a few seconds at most), the
     * disconnect cause in the comment.
     */
    override fun doAfterTest(status: QSTestStatus?, metrics: QSTestMetrics?, completionHandler: ICompletionHandler<Any?>) {
        if (status == null || metrics == null) {
            completionHandler.onSuccess(null)
            return
        }
        val answer = {
            metrics.testComment = getComment()
            val map = HashMap<String, Any?>()
            map["status"] = status
            map["metrics"] = metrics
            if (callLaunchDuration >= 0) map["callLaunchDuration"] = callLaunchDuration
            completionHandler.onSuccess(map)
        }
        if (ended || appContext == null) {
            answer()
            return
        }
        // the timeout hung up: the disconnection (and its cause) follows
        var done = false
        val once = { if (!done) { done = true; answer() } }
        main.post { if (ended) once() else afterTest = once }
        main.postDelayed({ afterTest = null; once() }, DISCONNECT_WAIT_MS)
    }

    override fun abort() {
        val wasAborted = aborted
        aborted = true
        if (!wasAborted && !ended && testHandler != null) endCall()
        if (afterTest == null) appContext?.let { ctx -> main.post { if (afterTest == null) stateListener.unregister(ctx) } }
    }

    companion object {
        /** How long doAfterTest waits for the disconnection of a call hung up at the timeout. */
        const val DISCONNECT_WAIT_MS = 5_000L
    }
}
