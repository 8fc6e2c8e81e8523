/*
 * Checks that the scenario download of ScenarioManager carries an old history database into the
 * SDK's database. Each test starts from a fresh StubBackendHarness, an empty SDK database and an
 * authenticated QOSI. writeOldDatabase puts a file with the two old tables where the app looks for
 * it. loadScenarios runs the download and waits until the scenarios listener fires. history then
 * reads the cycles back, oldest first. The first test traces three rows of different shapes
 * through the mapping, and the second checks that without the file the history stays empty.
 */
package melnenix.Legacy

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import melnenix.Collector.QSDataCollector
import melnenix.Collector.QSDataCollector.QSCycleOrder
import melnenix.Collector.QSDataCollector.QSCycleSort
import melnenix.Database.room.Entities.QSScenario
import melnenix.Database.room.QSDatabase
import melnenix.Database.room.QSDatabaseHelper
import melnenix.QOSI
import melnenix.TestModule.Model.QSActionType
import melnenix.TestModule.Model.QSBitrateUnit
import melnenix.TestModule.Model.QSNetworkFamily
import melnenix.TestModule.Model.QSScenarioType
import melnenix.TestModule.Model.QSTestStatus
import melnenix.Webservices.APP_KEY
import melnenix.Webservices.APP_SECRET
import melnenix.Webservices.Outcome
import melnenix.Webservices.StubBackendHarness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import qosi.fr.usingqosiframework.data.Constants
import qosi.fr.usingqosiframework.data.manager.ScenarioManager
import java.util.TreeMap
import java.util.Date

/**
 * The old version's history carried over at the scenario download, as the app's
 * ScenarioManager.loadScenarios / mapOldDatabase do it: the old database file the app names is
 * read, its entries become cycles with their tests in the SDK database (listed by the history
 * queries), and the file is deleted.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class QSHistoryLegacyMapperTest {

    /**
     * Name of the old database file. The writer and the assertions both resolve it through
     * getDatabasePath, so the file checked for deletion is the one written here.
     */
    private val oldName = Constants.OLD_HISTORIC_DATABASE_NAME
    /**
     * The history gives dates back in milliseconds, so this base comes back as
     * Date(1_500_000_000_000), and the later rows come back one and two hours after it.
     */
    private val t0 = 1_500_000_000L // seconds, as the old version stored them
    /**
     * Stub back end and application of the current test, rebuilt in start and stopped in stop.
     */
    private lateinit var h: StubBackendHarness

    @Before
    fun start() {
        h = StubBackendHarness()
        // Removes any SDK database left by an earlier test, so the history starts empty.
        h.app.deleteDatabase(QSDatabase.DATABASE_NAME)
        // Clears the ready flag, so init runs again against this test's application.
        QOSI.isReady = false
        QOSI.init(h.app)
        // Every later web call of the test goes to the stub back end.
        QOSI.customApiBaseUrl = h.baseUrl
        // success() yields the token, so the download below runs with QOSI authenticated.
        Outcome<String>().also { QOSI.authenticate(h.app, APP_KEY, APP_SECRET, it) }.success()
    }

    @After
    fun stop() {
        h.stop()
        // Closes the shared database instance, so the delete below and the next test's open start
        // from a new file.
        QSDatabaseHelper.closeInstance()
        // Deletes the SDK database, so no mapped cycle leaks into the next test.
        h.app.deleteDatabase(QSDatabase.DATABASE_NAME)
    }

    /** The app's scenario download, which carries the old history over before it hands the scenarios on. */
    private fun loadScenarios() {
        // Completed by the listener set below when ScenarioManager hands the scenarios on.
        val done = Outcome<TreeMap<String, QSScenario>>()
        // The listener is set before loadScenarios, so the hand-over cannot be missed.
        ScenarioManager.getInstance().setScenariosListener { done.onSuccess(it) }
        ScenarioManager.getInstance().loadScenarios(h.app)
        // Blocks until the listener has fired, so the old history is mapped before any assertion
        // reads it.
        done.success()
    }

    /** The old version's database, with its two tables, where the app looks for it. */
    private fun writeOldDatabase() {
        // The same path the app resolves by name, so the mapping finds this file.
        val file = h.app.getDatabasePath(oldName)
        // Creates the databases directory, which a fresh application may not have yet;
        // openOrCreateDatabase needs it.
        file.parentFile!!.mkdirs()
        // use closes the database at the end of the block, so the file is complete when the
        // download reads and deletes it.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE historic (id INTEGER PRIMARY KEY AUTOINCREMENT, job_id INTEGER, scenario_type TEXT, " +
                "timestamp INTEGER, score INTEGER, bitrate REAL, download_bitrate REAL, upload_bitrate REAL, techno_level TEXT, " +
                "carrier TEXT, operator TEXT, wifi_name TEXT, title TEXT)")
            // Each detail row points at its cycle through historic_id, the row id returned by
            // insert.
            db.execSQL("CREATE TABLE detail_historic (id INTEGER PRIMARY KEY AUTOINCREMENT, historic_id INTEGER, protocol TEXT, " +
                "state TEXT, duration INTEGER, data_size INTEGER, latitude REAL, longitude REAL, city TEXT, techno_level TEXT)")
            // Inserts one historic row from name-value pairs and returns its row id.
            fun cycle(vararg v: Pair<String, Any?>) = db.insert("historic", null, values(*v))
            // Inserts one measurement of a cycle, with duration in ms and size in bytes, all at
            // one place. The first test expects these coordinates and this city on the cycle.
            fun detail(cycle: Long, protocol: String, state: String, ms: Long, bytes: Long) = db.insert("detail_historic", null,
                values("historic_id" to cycle, "protocol" to protocol, "state" to state, "duration" to ms, "data_size" to bytes,
                    "latitude" to 48.8566, "longitude" to 2.3522, "city" to "Paris"))
            // a full test on 4G: latency 40 ms, 8000 kbit/s down, 3000 up, a page in 2 s
            val full = cycle("job_id" to 41, "scenario_type" to "FULL", "timestamp" to t0, "score" to 4000,
                "download_bitrate" to 8000.0, "upload_bitrate" to 3000.0, "techno_level" to "_4G", "carrier" to "Operator")
            // 40 ms is expected back as the elapsedTime of the first test.
            detail(full, "LATENCY", "OK", 40, 0)
            // 8_000_000 bytes in 8000 ms is 64 Mbit over 8 s, which is 8000 kbit/s and matches the
            // row's download_bitrate.
            detail(full, "DL", "OK", 8000, 8_000_000)
            // 3_000_000 bytes over 8 s is 3000 kbit/s, which matches the row's upload_bitrate.
            detail(full, "UL", "OK", 8000, 3_000_000)
            // State TO is expected back as timeout, while OK gives ok.
            detail(full, "WEB", "TO", 2000, 150_000)
            // a quick test on Wi-Fi, its enums stored as ordinals (1 = _WIFI)
            val quick = cycle("job_id" to 42, "scenario_type" to 1, "timestamp" to t0 + 3600, "techno_level" to 1,
                "download_bitrate" to 20000.0, "upload_bitrate" to 5000.0, "wifi_name" to "HomeWifi")
            // 10_000_000 bytes in 4 s is 20000 kbit/s, the cycle's download_bitrate.
            detail(quick, "DL", "OK", 4000, 10_000_000)
            // State EC is expected back as failed.
            detail(quick, "UL", "EC", 4000, 2_500_000)
            // a quick test kept without its measurements: its bitrates only
            cycle("job_id" to 43, "scenario_type" to "QUICK", "timestamp" to t0 + 7200, "techno_level" to "_3G",
                "download_bitrate" to 5000.0, "upload_bitrate" to 1000.0)
        }
    }

    /**
     * Builds ContentValues by the runtime type of each value. Any other value, null included, is
     * stored as NULL.
     */
    private fun values(vararg v: Pair<String, Any?>) = ContentValues().apply {
        for ((k, x) in v) when (x) {
            is Int -> put(k, x); is Long -> put(k, x); is Double -> put(k, x); is String -> put(k, x); else -> putNull(k)
        }
    }

    /**
     * Cycles sorted by date, oldest first, so index 0 is the row at t0, index 1 the one at t0 +
     * 3600 and index 2 the one at t0 + 7200.
     */
    private fun history() = QSDataCollector.getCycles(QSCycleSort.date, QSCycleOrder.ascending, true)

    @Test
    fun oldHistoryBecomesCyclesAndTheOldFileIsDeleted() {
        writeOldDatabase()
        // Runs the download that maps and deletes the old file.
        loadScenarios()

        // The old file is gone once the download is done.
        assertFalse(h.app.getDatabasePath(oldName).exists())

        val cycles = history()
        // Seconds times 1000. The order of the three dates also proves the date sort.
        assertEquals(listOf(t0, t0 + 3600, t0 + 7200).map { Date(it * 1000) }, cycles.map { it.scriptDate })
        // Three cycles, one per historic row, including the row without details.
        assertEquals(3, QSDataCollector.getHistoryDatabaseSize(h.app))
        // Mapped cycles are not queued for upload.
        assertEquals(0, QSDataCollector.getNumberOfDataToSend(h.app)) // already reported by the old version
        // FULL maps to FULLTEST. Both the ordinal 1 and the string QUICK map to SPEEDTEST.
        assertEquals(listOf(QSScenarioType.FULLTEST, QSScenarioType.SPEEDTEST, QSScenarioType.SPEEDTEST), cycles.map { it.scenario!!.type })

        // Sorted by start date, so the list compares with the order in which the detail rows were
        // written.
        val full = cycles[0].tests!!.sortedBy { it.startDate }
        // Protocols LATENCY, DL, UL and WEB map to latency, download, uploadGenerated and web.
        assertEquals(listOf(QSActionType.latency, QSActionType.download, QSActionType.uploadGenerated, QSActionType.web), full.map { it.action })
        assertEquals(listOf(QSTestStatus.ok, QSTestStatus.ok, QSTestStatus.ok, QSTestStatus.timeout), full.map { it.status })
        assertEquals(40L, full[0].finalMetrics.elapsedTime)
        assertEquals(8000.0, full[1].finalMetrics.averageBitrate.intoUnit(QSBitrateUnit.kbps), 0.001)
        assertEquals(3000.0, full[2].finalMetrics.averageBitrate.intoUnit(QSBitrateUnit.kbps), 0.001)
        // techno_level _4G sets the cycle's network family.
        assertEquals(QSNetworkFamily._4GFamily, cycles[0].family)
        // Location and city come from the detail rows, since the historic table has no such
        // columns.
        assertEquals(48.8566, cycles[0].location!!.latitude, 1e-9)
        assertEquals("Paris", cycles[0].locationCity)
        // The carrier column becomes the SIM service provider name.
        assertEquals("Operator", cycles[0].simServiceProviderName)

        val quick = cycles[1].tests!!.sortedBy { it.startDate }
        // OK gives ok and EC gives failed.
        assertEquals(listOf(QSTestStatus.ok, QSTestStatus.failed), quick.map { it.status })
        assertEquals(20000.0, quick[0].finalMetrics.averageBitrate.intoUnit(QSBitrateUnit.kbps), 0.001)
        // techno_level given as the ordinal 1 still maps to the Wi-Fi family.
        assertEquals(QSNetworkFamily.wifiFamily, cycles[1].family)

        // The row with no details still gets a download and an upload test, built from its
        // bitrates.
        val bare = cycles[2].tests!!.sortedBy { it.startDate }
        assertEquals(listOf(QSActionType.download, QSActionType.uploadGenerated), bare.map { it.action })
        // 5000 and 1000 kbit/s, the row's download_bitrate and upload_bitrate, compared exactly
        // with no delta.
        assertEquals(listOf(5000.0, 1000.0), bare.map { it.finalMetrics.averageBitrate.intoUnit(QSBitrateUnit.kbps) })
        // The string _3G in techno_level sets the 3G family.
        assertEquals(QSNetworkFamily._3GFamily, cycles[2].family)

        // the next download finds no old file: the history stays as it is
        loadScenarios()
        // Still three cycles: the second download neither duplicates nor removes the mapped ones.
        assertEquals(3, history().size)
    }

    @Test
    fun withoutAnOldFileNothingHappens() {
        loadScenarios()
        // The download itself leaves no file under the old name.
        assertFalse(h.app.getDatabasePath(oldName).exists())
        // With no file, nothing is mapped.
        assertTrue(history().isEmpty())
    }
}
