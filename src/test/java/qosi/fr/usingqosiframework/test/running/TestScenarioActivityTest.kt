package qosi.fr.usingqosiframework.test.running

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import java.time.Duration
import melnenix.Database.room.Entities.QSCycle
import melnenix.Database.room.Entities.QSScenario
import melnenix.Database.room.Entities.QSServer
import melnenix.Database.room.QSDatabaseHelper
import melnenix.QOSI
import melnenix.SystemMetrics.QSSystemMetricsManager
import melnenix.TestModule.Model.LocationType
import melnenix.TestModule.Model.QSActionType
import melnenix.Webservices.Managers.QSScenarioManager
import melnenix.Webservices.Managers.QSServerManager
import melnenix.Webservices.Outcome
import melnenix.Webservices.StubBackendHarness
import melnenix.Webservices.onDb
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import qosi.fr.qosiui.Test.View.QSBitrateView
import qosi.fr.qosiui.Test.View.QSRadialBitrateView
import qosi.fr.qosiui.Test.View.QSScenarioTimelineView
import qosi.fr.usingqosiframework.R
import qosi.fr.usingqosiframework.base.QosiApp
import qosi.fr.usingqosiframework.base.SessionManager
import qosi.fr.usingqosiframework.data.helper.SystemMetricHelper
import qosi.fr.usingqosiframework.data.model.test.DriveTestOptions
import qosi.fr.usingqosiframework.test.result.TestResultActivity
import qosi.fr.usingqosiframework.usage.UsageUtil
import qosi.fr.usingqosiframework.usage.fragment.UsagePlainDialogFragment

/**
 * The running-test screen started as Navigator.startTestProcess starts it (the extras the home
 * activity makes of the test tab's LaunchTestActivityEvent), after the start's authentication and
 * scenario download against the stub back end: the usage is chosen in the usage dialog, the test
 * runs against the stub's speed-test side, the gauge, the timeline and the instant bitrate follow
 * it, the cycle is stored and sent, and the result screen is asked for.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TestScenarioActivityTest {

    private lateinit var h: StubBackendHarness

    @Before
    fun start() {
        h = StubBackendHarness()
        val app = h.app
        // what the start does: SDK init (QosiApp), authentication, servers, scenarios, metrics
        QOSI.init(app)
        QOSI.applicationContext = app
        QOSI.customApiBaseUrl = h.baseUrl
        QosiApp.sessionManager = SessionManager.getInstance(app)
        h.authenticate()
        QSSystemMetricsManager.getInstance(app)
        SystemMetricHelper.init(app)
        val servers = Outcome<ArrayList<QSServer>>()
        QSServerManager.newInstance().getAvailableServers("FR", servers)
        QOSI.configuration!!.setServers(servers.success())
        val scenarios = Outcome<ArrayList<QSScenario>>()
        QSScenarioManager.newInstance().getAvailableScenarios(scenarios)
        assertTrue(scenarios.success().isNotEmpty())
    }

    @After
    fun stop() {
        h.stop()
        QSDatabaseHelper.closeInstance()
    }

    /** Navigator.startTestProcess's intent for the extras BaseBottomHomeActivity puts. */
    private fun intent(choice: String, driveType: String?, drive: DriveTestOptions?): Intent {
        val bundle = Bundle()
        bundle.putString("param_scenario_type", choice)
        bundle.putString("param_drive_scenario_type", driveType)
        bundle.putSerializable("param_drive_test", drive)
        return Intent(h.app, TestScenarioActivity::class.java).putExtras(bundle)
    }

    /** What the views show, read as they draw it. */
    private class Seen {
        var gauge = 0.0
        var samples = 0
        var step = 0
        var labels = emptyMap<Int, String>()
        var timelineShown = false
    }

    private fun <T> field(view: Any, name: String): T {
        val f = view.javaClass.getDeclaredField(name)
        f.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        return f.get(view) as T
    }

    /**
     * Runs the screen from its intent: the usage dialog answered with the car, then the main looper
     * idled with the wall clock until the result screen is asked for; returns what the views showed.
     */
    private fun run(intent: Intent, limitMs: Long): Pair<TestScenarioActivity, Seen> {
        val activity = Robolectric.buildActivity(TestScenarioActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val usage = activity.supportFragmentManager.findFragmentByTag(UsageUtil.USAGE_DIALOG_TAG) as UsagePlainDialogFragment
        val car = usage.requireView().findViewById<View>(R.id.test_bottom_sheet_3)!!
        assertEquals("Car", (car as android.widget.Button).text.toString())
        car.performClick()

        val fragment = activity.testFragment!!
        val seen = Seen()
        val end = System.currentTimeMillis() + limitMs
        var last = System.currentTimeMillis()
        while (shadowOf(activity).peekNextStartedActivity() == null) {
            if (System.currentTimeMillis() > end) fail("the run did not end within ${limitMs / 1000} s")
            Thread.sleep(10)
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
            fragment.mGaugeView?.let { seen.gauge = maxOf(seen.gauge, field<Double>(it, "bitrate")) }
            fragment.mInstantBitrateView?.let { seen.samples = maxOf(seen.samples, field<List<*>>(it, "samples").size) }
            fragment.mTimelineView?.let {
                seen.step = maxOf(seen.step, field<Int>(it, "step"))
                seen.labels = HashMap(field<Map<Int, String>>(it, "labels"))
                seen.timelineShown = seen.timelineShown || it.visibility == View.VISIBLE
            }
        }
        assertTrue("the gauge is a QSRadialBitrateView", fragment.mGaugeView is QSRadialBitrateView)
        assertTrue(fragment.mInstantBitrateView is QSBitrateView && fragment.mTimelineView is QSScenarioTimelineView)
        return activity to seen
    }

    /** Idles the main looper until condition holds (20 s at most). */
    private fun until(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting until $what")
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun cycles(): List<QSCycle> = onDb { QSDatabaseHelper.getInstance(h.app).qsCycleDao().cyclesSortedByDateDescending }

    private fun actionsOf(cycle: QSCycle) =
        onDb { QSDatabaseHelper.getInstance(h.app).qsTestDao().getAllTestsFromIdCycle(cycle.id) }.sortedBy { it.startDate }.map { it.action }

    @Test
    fun aSpeedTestRunsLiveIsStoredAndAsksForTheResultScreen() {
        val (activity, seen) = run(intent("extra_speed_test", null, null), 90_000)

        assertEquals("Speed test", activity.findViewById<android.widget.TextView>(R.id.id_testname_optional)!!.text.toString())
        // the live views followed the run: the gauge moved, the curve got points, the timeline went
        // through latency, download and upload, each labelled with its result
        assertTrue("gauge ${seen.gauge}", seen.gauge > 0.0)
        assertTrue("instant bitrate samples ${seen.samples}", seen.samples > 0)
        assertTrue(seen.timelineShown)
        assertEquals(3, seen.step)
        assertEquals(seen.labels.toString(), 3, seen.labels.values.count { it.isNotEmpty() })
        assertTrue(seen.labels.toString(), seen.labels.values.any { it.endsWith("Mbps") })

        // the result screen is asked for, and this screen closes behind it
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(TestResultActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)

        // the cycle is stored with the chosen usage, its three tests, and sent to the back end
        until("cycle sent") { cycles().firstOrNull()?.sent == true }
        val cycle = cycles().single()
        assertEquals(2L, cycle.scenarioId)
        assertEquals(LocationType.car, cycle.userLocationType)
        assertEquals(listOf(QSActionType.latency, QSActionType.download, QSActionType.uploadGenerated), actionsOf(cycle))
        assertEquals(1, h.backend.snapshot().getAsJsonArray("cycles").size())
    }

    @Test
    fun aDriveTestRunsTheTypeChosenWithIt() {
        // a drive test of the full type, once: the full test's scenario (not the speed test a drive
        // test's own choice would map to)
        val (activity, seen) = run(intent("extra_drive_test", "extra_full_test", DriveTestOptions(1, 60, 900, 100)), 150_000)
        assertEquals("Drive test · Full test × 1", activity.findViewById<android.widget.TextView>(R.id.id_testname_optional)!!.text.toString())
        // latency, download, upload, web, streaming (the wait has no step), each labelled with its
        // result: the wait after the download leaves the download's
        assertEquals(5, seen.step)
        assertEquals(seen.labels.toString(), 5, seen.labels.values.count { it.isNotEmpty() })
        assertTrue(seen.labels.toString(), seen.labels[2]!!.endsWith("Mbps"))
        assertEquals(TestResultActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        until("cycle stored") { cycles().isNotEmpty() }
        assertEquals(listOf(1L), cycles().map { it.scenarioId })
    }
}
