package melnenix.Call.call

import android.Manifest
import android.app.Application
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telecom.Call
import android.telecom.DisconnectCause
import android.telecom.InCallService
import android.telecom.ParcelableCall
import android.telecom.TelecomManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.android.internal.telecom.IInCallAdapter
import com.android.internal.telecom.IInCallService
import java.time.Duration
import melnenix.Call.call.callholder.QSCurrentCallHolder
import melnenix.Call.call.service.QSInCallService
import melnenix.Database.room.Entities.QSActionConfiguration
import melnenix.Database.room.Entities.QSActionFactory
import melnenix.Database.room.Entities.QSScenario
import melnenix.Database.room.Entities.QSScenarioConfiguration
import melnenix.Database.room.QSDatabaseHelper
import melnenix.QOSI
import melnenix.SystemMetrics.QSSystemMetricsManager
import melnenix.TestModule.Engine.QSScenarioRunner
import melnenix.TestModule.Engine.QSScenarioRunnerTest
import melnenix.TestModule.Engine.QSTestRunner
import melnenix.TestModule.Engine.Testers.QSCallTester
import melnenix.TestModule.Engine.Testers.QSGenericTester
import melnenix.TestModule.Interfaces.QSITesterDelegate
import melnenix.TestModule.Model.Exceptions.QSTestError
import melnenix.TestModule.Model.QSAction
import melnenix.TestModule.Model.QSActionType
import melnenix.TestModule.Model.QSLaunchMode
import melnenix.TestModule.Model.QSScenarioType
import melnenix.TestModule.Model.QSTestInstantMetrics
import melnenix.TestModule.Model.QSTestMetrics
import melnenix.TestModule.Model.QSTestStatus
import melnenix.Webservices.StubBackendHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.CallDetailsBuilder

/**
 * The call test, run by QSTestRunner with the tester buildTester gives for a call action, the
 * telecom side played through Robolectric's telecom shadows: the placed call is read from
 * ShadowTelecomManager, added to QSInCallService through ShadowInCallService, and its states and
 * disconnect cause set through ShadowCall/CallDetailsBuilder; an InCallAdapter stands for Telecom
 * and disconnects the call with the LOCAL cause when asked to.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QSCallTestTest {

    private val number = "+33612345678"
    private lateinit var app: Application
    private lateinit var service: QSInCallService
    private val delegate = Delegate()
    private var disconnectRequests = 0

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        QOSI.init(app)
        QSSystemMetricsManager.getInstance(app)
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // the phone is locked: the call screen shows over the lock screen (and Robolectric's
        // unlocked keyguard would answer the screen's null dismiss callback)
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        service = Robolectric.setupService(QSInCallService::class.java)
    }

    @Test
    fun hangingUpOnTheCallScreenEndsTheTestWithItsLaunchDurationAndCause() {
        val (tester, call) = startCall(timeoutSeconds = 30)

        // the call screen shows its label; the call rings, then is answered
        val activity = Robolectric.buildActivity(QSCallActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(app.getString(qosi.fr.melnenix.R.string.activity_call_outgoing_call_label), activity.findViewById<TextView>(qosi.fr.melnenix.R.id.activity_call_phone_number)!!.text.toString())
        setState(call, Call.STATE_DIALING)
        assertEquals(View.GONE, activity.findViewById<Button>(qosi.fr.melnenix.R.id.activity_call_button_pickup)!!.visibility)
        idle(300)
        setState(call, Call.STATE_ACTIVE)
        idle(200)

        // hang-up: Telecom disconnects it (LOCAL), the in-call service broadcasts it, the test ends
        activity.findViewById<Button>(qosi.fr.melnenix.R.id.activity_call_button_hangup)!!.performClick()
        assertTrue(activity.isFinishing)
        runUntil(10_000, "call test finished") { delegate.finished != null }

        assertEquals(1, disconnectRequests)
        assertEquals(QSCallDisconnectReason.local, tester.disconnectReason)
        val (status, metrics) = delegate.finished!!
        assertEquals(QSTestStatus.ok, status)
        assertTrue("launch duration ${tester.callLaunchDuration}", tester.callLaunchDuration >= 300)
        assertEquals(tester.callLaunchDuration, metrics.launchDuration)
        assertTrue("elapsed ${metrics.elapsedTime}", metrics.elapsedTime >= 500)
        assertTrue(metrics.testComment!!, metrics.testComment!!.contains("disconnect cause LOCAL (2)"))
        assertTrue(delegate.events.containsAll(listOf("callPlaced", "callDialing", "callActive", "callDisconnected")))
    }

    @Test
    fun atTheTimeoutTheEndOfCallBroadcastClosesTheCallScreenAndTheCallIsHungUp() {
        val (tester, call) = startCall(timeoutSeconds = 1)
        val activity = Robolectric.buildActivity(QSCallActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        setState(call, Call.STATE_DIALING)
        setState(call, Call.STATE_ACTIVE)
        assertTrue(endOfCallReceiverRegistered())

        // the action's timeout: the tester broadcasts the end of call, the call screen hangs up
        // (its receiver tells it, which then unregisters it) and closes
        runUntil(10_000, "call test finished") { delegate.finished != null }
        assertTrue(activity.isFinishing)
        assertTrue(!endOfCallReceiverRegistered())
        assertTrue(disconnectRequests >= 1)
        assertEquals(QSCallDisconnectReason.local, tester.disconnectReason)
        val (status, metrics) = delegate.finished!!
        assertEquals(QSTestStatus.ok, status)
        assertEquals(tester.callLaunchDuration, metrics.launchDuration)
        assertTrue(metrics.testComment!!, metrics.testComment!!.contains("disconnect cause LOCAL"))
    }

    @Test
    fun theCallOfAScenarioRunIsStoredAndUploaded() {
        val h = StubBackendHarness().apply { authenticate() }
        // the runner builds its tester with the metrics manager's context: this test's Application
        for (name in listOf("instance", "context")) {
            QSSystemMetricsManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        QSSystemMetricsManager.getInstance(app)
        try {
            val scenario = QSScenario(993, "Call", QSScenarioType.FULLTEST)
            scenario.actions = arrayListOf(QSActionFactory(1, QSActionType.call, number, linkedSetOf(QSActionConfiguration(10, null, 1, 0, false, true, null))))
            scenario.configuration = QSScenarioConfiguration().apply { askUserInput = false; setLaunchMode(QSLaunchMode.normal); reverseGeocoding = false; ipGeocoding = false }
            QSScenarioRunner(scenario, null, QSScenarioRunnerTest.Delegate(app)).start()
            setState(telecomGetsTheCall(), Call.STATE_ACTIVE)
            runUntil(20_000, "the cycle on the back end") { h.backend.snapshot().getAsJsonArray("cycles").size() == 1 }
            val tests = h.backend.snapshot().getAsJsonArray("cycles")[0].asJsonObject["cycle"].asJsonObject["tests"].asJsonArray
            assertEquals("call", tests.single().asJsonObject["action"].asString)
            runUntil(10_000, "the cycle marked sent") { QOSI.sizeOfDataToSend == 0 }
        } finally {
            h.stop()
            QSDatabaseHelper.closeInstance()
        }
    }

    private fun endOfCallReceiverRegistered() =
        shadowOf(app).registeredReceivers.any { it.broadcastReceiver is QSEndOfCallTestReceiver }

    /** Runs the call action and plays Telecom until the in-call service has the call (dialing). */
    private fun startCall(timeoutSeconds: Long): Pair<QSCallTester, Call> {
        val action = QSAction(1, QSActionType.call, number, timeoutSeconds, 0, false, null)
        val tester = QSGenericTester.buildTester(action, app, null) as QSCallTester
        QSTestRunner(tester, delegate).execute()
        return tester to telecomGetsTheCall()
    }

    /** Plays Telecom until the in-call service has the call placed (dialing). */
    private fun telecomGetsTheCall(): Call {
        idle(50)

        // Telecom got the call request
        val telecom = app.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        assertEquals(number, shadowOf(telecom).onlyOutgoingCall.address.schemeSpecificPart)

        // and hands the call to the in-call service, bound as Telecom binds it (its adapter stands
        // for Telecom), through ShadowInCallService: the service's Phone makes the Call, onCallAdded
        val telecomSide = Telecom()
        (service.onBind(Intent(InCallService.SERVICE_INTERFACE)) as IInCallService).setInCallAdapter(telecomSide)
        idle(10)
        shadowOf(service).addCall(ParcelableCall.ParcelableCallBuilder()
            .setId("call-1").setState(Call.STATE_CONNECTING).setHandle(shadowOf(telecom).onlyOutgoingCall.address)
            .setDisconnectCause(DisconnectCause(DisconnectCause.UNKNOWN))
            .setCannedSmsResponses(emptyList()).setChildCallIds(emptyList()).setConferenceableCallIds(emptyList())
            .setExtras(Bundle()).setIntentExtras(Bundle())
            .createParcelableCall())
        idle(10)
        val call = QSCurrentCallHolder.currentCall!!
        assertEquals(number, call.details.handle.schemeSpecificPart)
        telecomSide.call = call
        val screen = shadowOf(app).peekNextStartedActivity()
        assertEquals(QSCallActivity::class.java.name, screen.component!!.className)
        return call
    }

    /** Telecom's side of the call: asked to disconnect, it disconnects the call (LOCAL cause). */
    private inner class Telecom : IInCallAdapter.Default() {
        lateinit var call: Call
        override fun disconnectCall(callId: String?) {
            disconnectRequests++
            Handler(Looper.getMainLooper()).post {
                if (call.details.state != Call.STATE_DISCONNECTED) {
                    setState(call, Call.STATE_DISCONNECTED, DisconnectCause(DisconnectCause.LOCAL), idle = false)
                    service.onCallRemoved(call)
                }
            }
        }
    }

    private fun setState(call: Call, state: Int, cause: DisconnectCause? = null, idle: Boolean = true) {
        val details = CallDetailsBuilder.newBuilder(call.details).setState(state)
        cause?.let { details.setDisconnectCause(it) }
        shadowOf(call).setDetails(details.build())
        shadowOf(call).setState(state)
        shadowOf(call).triggerStateChanged(state)
        if (idle) idle(10)
    }

    /** The runner's delegate: records the events and the finish. */
    class Delegate : QSITesterDelegate {
        @Volatile var finished: Pair<QSTestStatus, QSTestMetrics>? = null
        val events = ArrayList<String>()
        override fun willInitialize(testRunner: QSTestRunner?) {}
        override fun didTraceEvent(event: String?) { event?.let { events.add(it) } }
        override fun didFailInitializing(error: QSTestError, testRunner: QSTestRunner) { fail("initialization failed: $error") }
        override fun willStart(testRunner: QSTestRunner) {}
        override fun didUpdate(metrics: QSTestInstantMetrics, progress: Float, testRunner: QSTestRunner) {}
        override fun didUpdate(metrics: QSTestInstantMetrics?, testRunner: QSTestRunner?) {}
        override fun didFinishedMeasuring(status: QSTestStatus, metrics: QSTestMetrics, error: QSTestError?, testRunner: QSTestRunner) {}
        override fun willWait(waitingTime: Long, testRunner: QSTestRunner?) {}
        override fun didFinish(status: QSTestStatus, metrics: QSTestMetrics, error: QSTestError?, testRunner: QSTestRunner) {
            finished = status to metrics
        }
    }

    /** Idles the main looper, its clock kept with the wall clock, until the condition holds. */
    private fun runUntil(limitMs: Long, what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + limitMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("$what not done within ${limitMs / 1000} s")
            idle(10)
        }
    }

    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        var last = System.currentTimeMillis()
        do {
            Thread.sleep(5)
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
        } while (now < end)
    }
}
