package qosi.fr.qosiui

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import java.util.Locale
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import melnenix.Collector.QSDataCollector
import melnenix.Database.room.Entities.QSCycle
import melnenix.Database.room.Entities.QSScenario
import melnenix.Database.room.Entities.QSServer
import melnenix.Database.room.Entities.QSTest
import melnenix.Database.room.QSDatabase
import melnenix.Database.room.QSDatabaseHelper
import melnenix.QOSI
import melnenix.SystemMetrics.Interfaces.IProgressResult
import melnenix.SystemMetrics.QSSystemMetricsManager
import melnenix.TestModule.Engine.QSScenarioRunner
import melnenix.TestModule.Engine.QSScenarioRunnerTest
import melnenix.TestModule.Model.QSActionType
import melnenix.TestModule.Model.QSNetworkFamily
import melnenix.TestModule.Model.QSTestMetrics
import melnenix.TestModule.Model.QSTestStatus
import melnenix.Webservices.Managers.QSScenarioManager
import melnenix.Webservices.Managers.QSServerManager
import melnenix.Webservices.Outcome
import melnenix.Webservices.StubBackendHarness
import melnenix.Webservices.runUntil
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * What the UI helpers' tests share: the stub back end (authenticated), the SDK pointed at it
 * (QOSI.init, QOSI.applicationContext and customApiBaseUrl), its scenarios and French servers
 * downloaded and stored by the SDK's managers; cycles made by real scenario runs (run), or, for the
 * rules that need chosen values, written to the SDK database as the test engine writes them (store):
 * a QSCycle row, then one QSTest row per action with the action's QSTestMetrics copied in by
 * QSTest.setMetrics.
 */
class QSUiCycles {
    val harness = StubBackendHarness()
    val app = harness.app
    private val worker: ExecutorService = Executors.newSingleThreadExecutor()
    val db: QSDatabase

    init {
        app.deleteDatabase(QSDatabase.DATABASE_NAME)
        QOSI.applicationContext = app
        db = QSDatabaseHelper.getInstance(app)
        harness.authenticate()
        QOSI.init(app)
        QOSI.applicationContext = app
        QOSI.customApiBaseUrl = harness.baseUrl
        // where the device is: a fix as the fused provider delivers it (ParisGeocoder names the place)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val metrics = QSSystemMetricsManager.getInstance(app)
        metrics.init()
        metrics.addLocationTracker()
        metrics.getmLocationManager().onLocationChanged(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 48.8566; longitude = 2.3522; accuracy = 12.4f
        })
        Outcome<ArrayList<QSScenario>>().also { QSScenarioManager.newInstance().getAvailableScenarios(it) }.success()
        val servers = Outcome<ArrayList<QSServer>>().also { QSServerManager.newInstance().getAvailableServers("FR", it) }.success()
        QOSI.configuration!!.setServers(servers)
    }

    /**
     * Runs the stub back end's scenario named [name] with QSScenarioRunner and its real testers
     * against the stub's speed-test server, as the running screen does, and returns its cycle once
     * stored and uploaded (the scenarios send their cycle when they finish).
     */
    fun run(name: String): QSCycle {
        val scenario = QSScenarioManager.newInstance().activeScenariosFromLocalStorage.first { it.name == name }
        val before = io { db.qsCycleDao().cyclesSortedByDateDescending.size }
        val delegate = QSScenarioRunnerTest.Delegate(app)
        QSScenarioRunner(scenario, null, delegate).start()
        var cycle: QSCycle? = null
        runUntil(120_000, "the run of $name") {
            delegate.finished && io { db.qsCycleDao().cyclesSortedByDateDescending }
                .let { all -> all.size > before && all.first().sent.also { if (it) cycle = all.first() } }
        }
        return cycle!!
    }

    fun close() {
        worker.shutdownNow()
        harness.stop()
        QSDatabaseHelper.closeInstance()
        app.deleteDatabase(QSDatabase.DATABASE_NAME)
    }

    /** DAO calls run off the main thread, as the SDK makes them. */
    fun <T> io(block: () -> T): T = worker.submit(Callable { block() }).get()

    /** One action's result: its metrics as the tester reports them (traffic in bytes, times in ms). */
    class Run(
        val action: QSActionType,
        val status: QSTestStatus = QSTestStatus.ok,
        val elapsedMs: Long,
        val bytes: Long = 0,
        val lagCount: Int = 0,
        val lagDurationMs: Long = 0,
        val launchMs: Long = 0,
        val url: String? = null,
        val finished: Boolean = true
    )

    /** A run whose transfer lasted [ms] ms at [kbps] kbps. */
    fun transfer(action: QSActionType, kbps: Long, ms: Long = 8000) = Run(action, elapsedMs = ms, bytes = kbps * ms / 8)

    /**
     * Stores a cycle of scenario [scenarioObjectId] run at [date] on server 1, in France (4G), with
     * one test per run (an unfinished run leaves its test without an end date: the cycle is then
     * incomplete). Returns the cycle's row id.
     */
    fun store(date: Date, runs: List<Run>, scenarioObjectId: Long = 1): Int {
        val cycle = QSCycle().apply {
            scriptDate = date; scenarioId = scenarioObjectId; serverId = 1
            simIsoCountryCode = "fr"; simServiceProviderName = "Operator"
        }
        cycle.id = io { db.qsCycleDao().insert(cycle) }.toInt()
        var start = date.time
        for (run in runs) {
            val metrics = QSTestMetrics(Date(start)).apply {
                elapsedTime = run.elapsedMs
                dataTransfered = run.bytes
                lagCount = run.lagCount
                lagDuration = run.lagDurationMs
                launchDuration = run.launchMs
                if (run.finished) endTimeInMillis = start + run.elapsedMs
            }
            val test = QSTest().apply {
                idCycle = cycle.id.toLong()
                action = run.action
                status = if (run.finished) run.status else null
                url = run.url
                locationLatitude = 48.8566; locationLongitude = 2.3522; locationBestAccuracy = 12.4
                locationCountryCode = "FR"; locationCountry = "France"; locationCity = "Paris"; locationState = "Ile-de-France"
                addTechno(QSNetworkFamily._4GFamily)
                setMetrics(metrics)
            }
            test.id = io { db.qsTestDao().insert(test) }
            start += run.elapsedMs + 1000
        }
        return cycle.id
    }

    /** Uploads the stored cycles not sent yet through the SDK's collector; fails unless all are accepted. */
    fun upload() {
        val done = CountDownLatch(1)
        var error: String? = null
        QSDataCollector.sendCyclesToServer(false, object : IProgressResult<Int> {
            override fun didUploadResults(result: Int) {}
            override fun didFinished() = done.countDown()
            override fun didFinishedWithError(error: String) { errorOf(error); done.countDown() }
            private fun errorOf(e: String) { error = e }
        })
        until("the cycles are uploaded") { done.count == 0L }
        assertTrue("upload failed: $error", error == null)
    }

    companion object {
        /** Runs the main looper (LiveData posts, SDK callbacks) until the condition holds (20 s at most). */
        fun until(what: String, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 20_000
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return
                if (System.currentTimeMillis() > end) fail("timed out waiting until $what")
                Thread.sleep(10)
            }
        }
    }
}

/** The geocoder of a device in Paris, for the tests that show the place of a run: every position is in Paris. */
@Implements(Geocoder::class)
class ParisGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = listOf(Address(Locale.FRANCE).apply {
        this.latitude = latitude; this.longitude = longitude
        locality = "Paris"; countryName = "France"; countryCode = "FR"; adminArea = "Ile-de-France"
    })
}
