/*
 * Checks what happens when the alarms that QSScenarioRunner arms actually fire, under Robolectric
 * and against a stub back end. start() writes a temporary data file that holds two extra scheduled
 * scenarios and serves it through the harness. It then points QOSI at the harness URL, rebuilds
 * the metrics manager on this test's Application and downloads the servers and scenarios into the
 * local database. Each test starts a runner, fires the earliest alarm on the AlarmManager shadow
 * and idles the main looper. It then checks what the receiver started: a foreground service whose
 * run is awaited through the database, or an activity intent that is handed to
 * QOSI.addIntentInterceptor. stop() shuts the harness, closes the database and deletes the file.
 */
package melnenix.Receivers

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.nio.file.Files
import java.nio.file.Path
import melnenix.Database.room.Entities.QSCycle
import melnenix.Database.room.Entities.QSScenario
import melnenix.Database.room.Entities.QSServer
import melnenix.Database.room.QSDatabaseHelper
import melnenix.QOSI
import melnenix.Services.QSBackgroundTestForegroundService
import melnenix.SystemMetrics.QSSystemMetricsManager
import melnenix.TestModule.Engine.QSScenarioRunner
import melnenix.TestModule.Engine.QSScenarioRunnerTest
import melnenix.TestModule.Interfaces.IIntentInterceptor
import melnenix.TestModule.Model.LocationType
import melnenix.TestModule.Model.QSActionType
import melnenix.TestModule.Model.QSTestStatus
import melnenix.TestModule.Model.QSUserObservations
import melnenix.Webservices.Managers.QSScenarioManager
import melnenix.Webservices.Managers.QSServerManager
import melnenix.Webservices.Outcome
import melnenix.Webservices.StubBackendHarness
import melnenix.Webservices.onDb
import melnenix.Webservices.runUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.StubBackend

/**
 * The alarms QSScenarioRunner sets for a BACKGROUND scenario
 * (AlarmReceiverForBackgroundTest, then QSBackgroundTestForegroundService running it against the stub
 * back end) and for an AUTO one (AlarmReceiverForAutolaunch starting the app again with the extras
 * that QOSI.addIntentInterceptor hands over). The stub back end serves its data file plus those two
 * scenarios, copies of its speed test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AlarmReceiversTest {

    /**
     * Temporary JSON file from dataWithScheduledScenarios, read by the stub and deleted in stop(),
     * so each test gets its own copy.
     */
    private lateinit var data: Path
    private lateinit var h: StubBackendHarness
    private lateinit var app: Application

    @Before
    fun start() {
        // Built before the harness, because StubBackend is given this file to serve.
        data = dataWithScheduledScenarios()
        h = StubBackendHarness(StubBackend(data))
        h.authenticate()
        app = h.app
        // init comes first, then the context and the harness's base URL, so that the manager calls
        // below reach the stub.
        QOSI.init(app)
        QOSI.applicationContext = app
        QOSI.customApiBaseUrl = h.baseUrl
        // This link is static QOSI state, so it is cleared here in case an earlier test class set
        // it.
        QOSI.setCycleIsLinkedWithLastIncidentTicket(false)
        // the runner arms its alarms in the metrics manager's context: this test's Application, not an earlier one
        for (name in listOf("instance", "context")) {
            // Both statics are nulled by reflection, so the getInstance(app) call below builds a
            // new manager on this Application.
            QSSystemMetricsManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        QSSystemMetricsManager.getInstance(app)
        val servers = Outcome<ArrayList<QSServer>>()
        // The stub's servers for "FR" are put in QOSI.configuration before any runner starts.
        QSServerManager.newInstance().getAvailableServers("FR", servers)
        QOSI.configuration!!.setServers(servers.success())
        val scenarios = Outcome<ArrayList<QSScenario>>()
        QSScenarioManager.newInstance().getAvailableScenarios(scenarios)
        // The value is not used here: the call stores the scenarios, and the tests read
        // BACKGROUND_ID and AUTO_ID back from local storage.
        scenarios.success()
    }

    @After
    fun stop() {
        h.stop()
        // Closed so that the next test opens a fresh database instance rather than this one.
        QSDatabaseHelper.closeInstance()
        Files.deleteIfExists(data)
    }

    @Test
    fun aBackgroundTestIsScheduledAndItsAlarmRunsItInTheForegroundService() {
        // The !! fails the test if the BACKGROUND copy was not stored by start().
        val scenario = QSScenarioManager.newInstance().getScenarioFromLocalStorage(BACKGROUND_ID)!!
        // This reference and comment are asserted later on the stored cycle.
        val observations = QSUserObservations(LocationType.unspecified, "ref-bg", "background run", "")
        // Taken before start(), so a next alarm set 30 minutes after start is at least before +
        // 1,800,000 ms.
        val before = System.currentTimeMillis()
        QSScenarioRunner(scenario, observations, QSScenarioRunnerTest.Delegate(app)).start(emptyMap())

        // the runner only arms the alarm (no run: the service is not skipped); fired, it starts the service and arms the next one
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Fires the earliest scheduled alarm; the !! fails if the runner armed none.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        // Runs the receiver's work that was posted to the main looper.
        idle()
        val next = alarms.peekNextScheduledAlarm()!!
        assertTrue("next test 30 min later", next.triggerAtMs >= before + 30 * 60 * 1000L)
        // Takes the intent of the service that the receiver started.
        val serviceIntent = shadowOf(app).nextStartedService
        assertEquals(QSBackgroundTestForegroundService::class.java.name, serviceIntent.component!!.className)

        // Built from the receiver's intent so the service sees its extras; create() runs onCreate
        // only.
        val service = Robolectric.buildService(QSBackgroundTestForegroundService::class.java, serviceIntent).create()
        try {
            // Flags 0 and startId 1: this delivers the start that begins the run and posts the
            // foreground notification.
            service.startCommand(0, 1)
            val notification = shadowOf(service.get()).lastForegroundNotification!!
            assertEquals("Background network test running", shadowOf(notification).contentTitle)

            // Polls for up to 90 s until the stored cycle for this scenario has its sent flag set.
            runUntil(90_000, "the background cycle is stored and sent") { cycleOf(scenario)?.sent == true }
            val cycle = cycleOf(scenario)!!
            assertEquals("ref-bg", cycle.userReference)
            assertEquals("background run", cycle.userComment)
            // Sorted by start date so the list can be compared with the run order latency,
            // download, upload.
            val tests = onDb { QSDatabaseHelper.getInstance(app).qsTestDao().getAllTestsFromIdCycle(cycle.id) }.sortedBy { it.startDate }
            assertEquals(listOf(QSActionType.latency, QSActionType.download, QSActionType.uploadGenerated), tests.map { it.action })
            tests.forEach { assertEquals("status of ${it.action}", QSTestStatus.ok, it.status) }
            assertEquals(1, h.backend.snapshot().getAsJsonArray("cycles").size())

            // the notification's tap asks the service to stop: the next alarm is cancelled
            service.get().onStartCommand(shadowOf(notification.contentIntent).savedIntent, 0, 2)
            assertTrue(shadowOf(service.get()).isStoppedBySelf)
            assertTrue(alarms.scheduledAlarms.isEmpty())
        } finally {
            // In finally, so the service is torn down even when an assertion fails.
            service.destroy()
        }
    }

    @Test
    fun anAutolaunchAlarmStartsTheAppAgainAndTheInterceptorGetsTheScenario() {
        // The AUTO copy has launch mode AUTO, a first delay of 0 and a next delay of 3600 s.
        val scenario = QSScenarioManager.newInstance().getScenarioFromLocalStorage(AUTO_ID)!!
        // Starts with no observations and the no-argument start().
        QSScenarioRunner(scenario, null, QSScenarioRunnerTest.Delegate(app)).start()

        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        idle()

        // the app's activity for QOSI.ACTION_LAUNCH_ACTIVIY, with the runner's extras
        val launch = shadowOf(app).nextStartedActivity!!
        assertEquals(QOSI.ACTION_LAUNCH_ACTIVIY, launch.action)
        // Checks which activity the package manager resolves for the launch action.
        val activity = app.packageManager.resolveActivity(launch, PackageManager.MATCH_DEFAULT_ONLY)
        assertEquals("qosi.fr.usingqosiframework.splashscreen.SplashscreenActivity", activity?.activityInfo?.name)
        // Only the presence of these keys is checked here; scenario_id and the interval are
        // checked by value below.
        assertTrue(launch.extras!!.keySet().containsAll(listOf("initialTime", "withAlongMonitoring", "fromAutolaunch")))
        assertEquals(AUTO_ID, launch.getLongExtra("scenario_id", -1))
        // 3,600,000 ms is the autoLaunchNextDelay of 3600 s times 1000.
        assertEquals(3_600_000L, launch.getLongExtra("repeatingInterval", 0))
        // and the next test time, one interval later
        val exactTimeForTest = launch.getLongExtra("exactTimeForTest", 0)
        // The next alarm is one interval after the announced test time, for example T + 3,600,000.
        assertEquals(exactTimeForTest + 3_600_000L, alarms.peekNextScheduledAlarm()!!.triggerAtMs)

        // Records what onAutolaunchIntercept receives; the other two callbacks fail the test, so
        // only the autolaunch branch can pass.
        val interceptor = object : IIntentInterceptor {
            var parameters: HashMap<String, Any?>? = null
            var scenario: QSScenario? = null
            override fun onAutolaunchIntercept(parameters: HashMap<String, Any?>, scenario: QSScenario?) {
                this.parameters = parameters
                this.scenario = scenario
            }
            override fun onOtherIntentIntercept(extras: Bundle) = fail("not an autolaunch: $extras")
            override fun onNothing() = fail("no extras")
        }
        // The activity is created with a copy of the launch intent, so QOSI reads the runner's
        // extras from it.
        val started = Robolectric.buildActivity(Activity::class.java, Intent(launch)).create()
        try {
            assertTrue(QOSI.addIntentInterceptor(started.get(), interceptor))
        } finally {
            started.destroy()
        }
        assertEquals(AUTO_ID, interceptor.scenario!!.objectId)
        // Every launch extra reaches the interceptor's map under the same key.
        assertEquals(launch.extras!!.keySet(), interceptor.parameters!!.keys)
        assertEquals(exactTimeForTest, interceptor.parameters!!["exactTimeForTest"])
    }

    // ------------------------------------------------------------------------------ helpers

    /** The stub back end's data file plus a BACKGROUND and an AUTO copy of its speed test. */
    private fun dataWithScheduledScenarios(): Path {
        // Reads the stub's bundled data resource; the !! fails the test if it is missing.
        val json = JsonParser.parseString(StubBackend::class.java.getResourceAsStream("/backend-data.json")!!
            .bufferedReader().readText()).asJsonObject
        val scenarios = json.getAsJsonArray("scenarios")
        // The first SPEEDTEST scenario serves as the template; first throws if there is none.
        val speed = scenarios.map { it.asJsonObject }.first { it["type"].asString == "SPEEDTEST" }
        // deepCopy leaves the template untouched, and addProperty overwrites existing keys. The
        // nested configuration gets the same id and name before configure edits it.
        fun copy(id: Long, type: String, configure: (JsonObject) -> Unit) = speed.deepCopy().apply {
            addProperty("objectId", id)
            addProperty("name", "Scheduled $id")
            addProperty("type", type)
            getAsJsonObject("configuration").apply { addProperty("objectId", id); addProperty("name", "Scheduled $id"); configure(this) }
        }
        scenarios.add(copy(BACKGROUND_ID, "BACKGROUND") {})
        // Keeps the SPEEDTEST type and only makes it an autolaunch in its configuration; the
        // delays are in seconds, so 3600 matches the asserted 3,600,000 ms.
        scenarios.add(copy(AUTO_ID, "SPEEDTEST") {
            it.addProperty("launchMode", "AUTO")
            it.addProperty("autoLaunchFirstDelay", 0)
            it.addProperty("autoLaunchNextDelay", 3600)
        })
        // The serialized JSON is written to a new temp file, and that file's path is returned.
        return Files.createTempFile("backend-data", ".json").also { Files.writeString(it, json.toString()) }
    }

    /**
     * Runs the tasks due now on the main looper, without advancing its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Newest stored cycle whose scenarioId matches, or null while none exists.
     */
    private fun cycleOf(scenario: QSScenario): QSCycle? = onDb {
        QSDatabaseHelper.getInstance(app).qsCycleDao().cyclesSortedByDateDescending.firstOrNull { it.scenarioId == scenario.objectId }
    }

    companion object {
        const val BACKGROUND_ID = 41L
        /**
         * Ids given to the two copies, and used again to look them up in local storage.
         */
        const val AUTO_ID = 42L
    }
}
