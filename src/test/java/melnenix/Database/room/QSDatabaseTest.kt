/*
 * Drives the SDK's Room database through QSDatabaseHelper. Each test starts from a deleted
 * database file and opens the shared instance. Every DAO call goes through io onto one worker
 * thread, and afterwards the instance is closed and the file deleted. The tests cover four areas:
 * cycles with their tests and traces, which cycles count as complete and how purge changes that,
 * scenarios with their child rows and servers, and monitoring sessions with logs and incident
 * tickets. LiveData queries are checked by observing them forever and pumping the main looper in
 * awaitMain until the expected value arrives.
 */
package melnenix.Database.room

import android.net.NetworkInfo
import android.os.Looper
import androidx.lifecycle.Observer
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import melnenix.Database.room.Entities.QSActionConfiguration
import melnenix.Database.room.Entities.QSActionFactory
import melnenix.Database.room.Entities.QSCycle
import melnenix.Database.room.Entities.QSIncidentTicket
import melnenix.Database.room.Entities.QSMonitoringLog
import melnenix.Database.room.Entities.QSMonitoringSession
import melnenix.Database.room.Entities.QSScenario
import melnenix.Database.room.Entities.QSScenarioConfiguration
import melnenix.Database.room.Entities.QSServer
import melnenix.Database.room.Entities.QSSwitchable
import melnenix.Database.room.Entities.QSTest
import melnenix.Database.room.Entities.QSTimeoutGroup
import melnenix.Database.room.Entities.QSTrace
import melnenix.Database.room.Entities.QSWifiBandWidth
import melnenix.Monitoring.QSMonitoringLogType
import melnenix.QOSI
import melnenix.SystemMetrics.Job.NRState
import melnenix.SystemMetrics.Job.QSLocationProvider
import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfigurationDownload
import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfigurationPing
import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfigurationYoutube
import melnenix.TestModule.Model.LocationType
import melnenix.TestModule.Model.QSActionType
import melnenix.TestModule.Model.QSBatteryStatus
import melnenix.TestModule.Model.QSDuplexMode
import melnenix.TestModule.Model.QSLaunchMode
import melnenix.TestModule.Model.QSNetworkFamily
import melnenix.TestModule.Model.QSNetworkTechno
import melnenix.TestModule.Model.QSOverrideNetworkType
import melnenix.TestModule.Model.QSScenarioType
import melnenix.TestModule.Model.QSTestMetrics
import melnenix.TestModule.Model.QSTestStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL

/**
 * The SDK database through QSDatabaseHelper (file database of the app, as the SDK opens it).
 * DAO calls run on a worker thread, as the SDK makes them (Room refuses the main thread).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class QSDatabaseTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A single thread keeps DAO calls off the main thread and runs them in the order they were
     * submitted.
     */
    private lateinit var worker: ExecutorService
    private lateinit var db: QSDatabase

    /**
     * Blocks the caller on the Future; an exception thrown inside block comes back wrapped in
     * ExecutionException and fails the test.
     */
    private fun <T> io(block: () -> T): T = worker.submit(Callable { block() }).get()

    @Before
    fun open() {
        // Starting from no file keeps row ids and counts free of rows left by an earlier test or
        // run.
        app.deleteDatabase(QSDatabase.DATABASE_NAME)
        QOSI.applicationContext = app
        worker = Executors.newSingleThreadExecutor()
        // Opens the file database; the first test checks that later getInstance calls hand back
        // this same object, even with a null context.
        db = QSDatabaseHelper.getInstance(app)
    }

    @After
    fun close() {
        // Stops the worker before the database closes, so no queued DAO call is left to run
        // against it.
        worker.shutdownNow()
        // Drops the shared instance, so the file can be deleted and the next test's getInstance
        // opens it again.
        QSDatabaseHelper.closeInstance()
        app.deleteDatabase(QSDatabase.DATABASE_NAME)
    }

    /**
     * A null date leaves scriptDate null; the sort queries below order cycles by these dates.
     */
    private fun cycle(date: Long?): QSCycle = QSCycle().apply { scriptDate = date?.let { Date(it) } }

    /**
     * Status is ok only when an end is given, so a started but unended test stays null-status, as
     * the unfinished cycle in the sort test needs.
     */
    private fun test(cycleId: Int, action: QSActionType, start: Long?, end: Long?): QSTest = QSTest().apply {
        idCycle = cycleId.toLong()
        this.action = action
        startDate = start?.let { Date(it) }
        endDate = end?.let { Date(it) }
        status = if (end != null) QSTestStatus.ok else null
    }

    @Test
    fun cycleWithTestsAndTracesIsStoredReadBackAndSerialized() {
        // The DAO getter returns the same object on each call.
        assertSame(db, QSDatabaseHelper.getInstance(null))
        assertSame(db.qsTestDao(), db.qsTestDao())

        val cycle = cycle(1_000_000).apply {
            serverId = 7; scenarioId = 42; userLocationType = LocationType.car; duplexMode = QSDuplexMode.tdd
            batteryLevel = 0.5f; mccmnc = "20801"; slotIndex = 1; isManualSelection = false
        }
        // insert returns the new row id as a Long; it is narrowed because QSCycle.id is an Int.
        cycle.id = io { db.qsCycleDao().insert(cycle) }.toInt()
        assertTrue(cycle.id > 0)

        // 12,500,000 octets over a 10,000 ms span: these feed the 1,250,000 octets per second
        // checked after the read-back.
        val download = test(cycle.id, QSActionType.download, 1_000_000, 1_010_000).apply {
            testTraffic = 12_500_000; totalDuration = 10_000; networkQSGlobalTraffic = 13_000_000
            // The SSID keeps its surrounding quotes, and they come back unchanged.
            wifiSSID = QSSwitchable("\"home\""); wifiBandwidth = QSWifiBandWidth._80MHz
            cellularOverrideNetworkType = QSOverrideNetworkType.nrNsa; isRoaming = true; wifiEnabled = true
            cellularLteRsrp = -95; signal = "good"; linkDownStreamBandwidthKbps = 50_000
            addTechno(QSNetworkFamily._4GFamily); addTechno(QSNetworkFamily.wifiFamily)
        }
        val latency = test(cycle.id, QSActionType.latency, 1_020_000, 1_021_000)
        download.id = io { db.qsTestDao().insert(download) }
        latency.id = io { db.qsTestDao().insert(latency) }

        // tag 2 at 1,005,000 ms; the copy below is tag 1 at 1,001,000 ms, so an oldest-first read
        // gives tags [1, 2], the reverse of insertion order.
        val first = QSTrace(date = Date(1_005_000), eventName = "tick", tag = 2, nrState = NRState.connected,
            locationProvider = QSLocationProvider.fused, networkTechno = QSNetworkTechno.lte,
            networkType = QSNetworkFamily._4GFamily, networkState = NetworkInfo.State.CONNECTED, wifiEnabled = true,
            arfcn = 6300, idTest = download.id)
        val second = first.copy(date = Date(1_001_000), eventName = QSActionType.download.name, tag = 1)
        io { db.qsTraceDao().insert(first); db.qsTraceDao().insert(second) }

        // read back: tests latest start first, traces oldest first, converters both ways
        val tests = io { db.qsTestDao().getAllTestsFromIdCycle(cycle.id) }
        // latency starts at 1,020,000, after the download's 1,000,000, so latest-start-first puts
        // it at index 0 and the download at index 1.
        assertEquals(listOf(QSActionType.latency, QSActionType.download), tests.map { it.action })
        val readDownload = tests[1]
        assertEquals("\"home\"", readDownload.wifiSSID?.value)
        assertEquals(QSWifiBandWidth._80MHz, readDownload.wifiBandwidth)
        assertEquals(QSOverrideNetworkType.nrNsa, readDownload.cellularOverrideNetworkType)
        assertEquals(true, readDownload.isRoaming)
        assertEquals(-95, readDownload.cellularLteRsrp)
        assertEquals("good", readDownload.signal)
        assertEquals(QSTestStatus.ok, readDownload.status)
        assertEquals(setOf(QSNetworkFamily._4GFamily, QSNetworkFamily.wifiFamily), readDownload.allTechnosSet)
        // 12,500,000 octets divided by 10 s gives 1,250,000.
        assertEquals(1_250_000.0, readDownload.finalMetrics.averageBitrate.value, 0.001) // octets per second
        // 10,000 ms is both totalDuration and end minus start, so this check alone cannot tell
        // which one the metric is taken from.
        assertEquals(10_000L, readDownload.finalMetrics.elapsedTime)

        val traces = io { db.qsTraceDao().getAllTracesFromIdTest(download.id!!) }
        assertEquals(listOf(1, 2), traces.map { it.tag })
        assertEquals(NRState.connected, traces[0].nrState)
        assertEquals(QSLocationProvider.fused, traces[0].locationProvider)
        assertEquals(NetworkInfo.State.CONNECTED, traces[0].networkState)
        assertEquals(6300, traces[0].arfcn)
        // The copy takes the generated id, then data-class equality compares every other field, so
        // the whole trace must round-trip through the converters.
        assertEquals(second.copy().apply { id = traces[0].id }, traces[0])

        val readCycle = io { db.qsCycleDao().getCycle(cycle.id) }
        assertEquals(LocationType.car, readCycle.userLocationType)
        assertEquals(QSDuplexMode.tdd, readCycle.duplexMode)
        // Set as 42 but read back as a Long.
        assertEquals(42L, readCycle.scenarioId)
        assertEquals(Date(1_000_000), readCycle.scriptDate)

        // the upload payload of the cycle carries its tests and their traces
        readDownload.traces = traces
        readCycle.tests = listOf(readDownload)
        // serialized is an untyped map, so the cast to a list of maps is unchecked.
        @Suppress("UNCHECKED_CAST")
        val serializedTests = readCycle.serialized["tests"] as List<Map<String, Any?>>
        assertEquals("download", serializedTests[0]["action"])
        assertEquals(2, (serializedTests[0]["traces"] as List<*>).size)
        assertEquals(QSNetworkFamily.isho, readCycle.family) // 4G and Wi-Fi in one test

        // update, delete, and the "sent" flag that selects the cycles to upload
        readDownload.comment = "done"
        // update returns the number of rows changed, here the one test.
        assertEquals(1, io { db.qsTestDao().update(readDownload) })
        assertEquals("done", io { db.qsTestDao().getAllTestsFromIdCycle(cycle.id) }[1].comment)
        // The delete count is 1 for an existing id.
        assertEquals(1, io { db.qsTestDao().deleteQSTest(latency.id) })
        // The fresh cycle is unsent, so it is the only one selected for upload.
        assertEquals(listOf(cycle.id), io { db.qsCycleDao().allCyclesToSend }.map { it.id })
        readCycle.sent = true
        // Writes the sent flag back; the cycle then drops out of the to-send query.
        assertEquals(1, io { db.qsCycleDao().update(readCycle) })
        assertTrue(io { db.qsCycleDao().allCyclesToSend }.isEmpty())
    }

    @Test
    fun completeCyclesSortOrdersPurgeAndHistorySize() {
        // scriptDates 3,000, 1,000, 2,000, 4,000 and 5,000 ms, in insertion order.
        val dao = db.qsCycleDao()
        val ids = io {
            listOf(3_000L, 1_000L, 2_000L, 4_000L, 5_000L).map { dao.insert(cycle(it)).toInt() }
        }
        // Kotlin lists give component1 to component5, so five ids is the most this destructuring
        // can take.
        val (late, early, aborted, empty, unfinished) = ids
        io {
            // complete: every test started and ended
            db.qsTestDao().insert(test(late, QSActionType.download, 3_000, 3_500))
            db.qsTestDao().insert(test(early, QSActionType.download, 1_000, 1_500))
            db.qsTestDao().insert(test(early, QSActionType.web, 1_600, 1_700))
            // stopped run: its last test never started
            db.qsTestDao().insert(test(aborted, QSActionType.download, 2_000, 2_500))
            db.qsTestDao().insert(test(aborted, QSActionType.web, null, null))
            // a test that started and never ended
            db.qsTestDao().insert(test(unfinished, QSActionType.download, 5_000, null))
            // `empty` has no test at all
        }

        // Only early and late qualify: aborted has a test with no start, empty has no tests, and
        // unfinished has no end. Early (1,000) comes before late (3,000).
        assertEquals(listOf(early, late), io { dao.completeCyclesSortedByDateAscending }.map { it.id })
        assertEquals(listOf(late, early), io { dao.completeCyclesSortedByDateDescending }.map { it.id })
        // All five cycles by scriptDate: 1,000, 2,000, 3,000, 4,000, 5,000.
        assertEquals(listOf(early, aborted, late, empty, unfinished), io { dao.cyclesSortedByDateAscending }.map { it.id })
        assertEquals(listOf(unfinished, empty, late, aborted, early), io { dao.cyclesSortedByDateDescending }.map { it.id })
        // Counts the complete cycles: 2.
        assertEquals(2, io { dao.historyDataseSize })
        // lastCycle is the latest-dated cycle (5,000), even though it is not complete.
        assertEquals(unfinished, io { dao.lastCycle }!!.id)

        // observed count and list follow the tests table too
        val counts = mutableListOf<Int?>()
        // Records every value the LiveData emits.
        val counter = Observer<Int> { counts.add(it) }
        val live = dao.getCompleteCycleNumber()
        // observeForever activates the LiveData without a lifecycle owner; it is removed again
        // before the test ends.
        live.observeForever(counter)
        val liveList = dao.getAllCompleteCyclesSortedByDateAscending()
        val listObserver = Observer<List<QSCycle>> { }
        liveList.observeForever(listObserver)
        // Room computes the first values asynchronously, so wait until both the count and the list
        // show the two complete cycles.
        awaitMain { counts.lastOrNull() == 2 && liveList.value?.size == 2 }

        // the upload purge drops the test that never started: the stopped run becomes complete
        assertEquals(1, io { db.qsTestDao().purge(aborted) })
        // The observed count moves from 2 to 3 without re-querying, because the change to the
        // tests table re-runs the observed query.
        awaitMain { counts.lastOrNull() == 3 }
        // aborted, at 2,000, sorts between early and late.
        assertEquals(listOf(early, aborted, late), io { dao.completeCyclesSortedByDateAscending }.map { it.id })
        assertEquals(3, io { dao.historyDataseSize })
        awaitMain { liveList.value?.map { it.id } == listOf(early, aborted, late) }
        live.removeObserver(counter)
        liveList.removeObserver(listObserver)

        // a cycle without tests is deleted instead of uploaded
        assertEquals(1, io { dao.deleteQSCycleWithId(empty) })
        assertNull(io { dao.getCycle(empty) })
        // A missing id yields null rather than an exception.
        assertNull(io { db.qsCycleDao().getCycle(12345) })
    }

    /** Runs the main looper until the condition holds (Room delivers LiveData values there). */
    private fun awaitMain(condition: () -> Boolean) {
        // Gives Room up to 5 seconds to deliver.
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition()) {
            // Checked before each sleep, so a condition that never holds fails the test instead of
            // looping.
            assertTrue("condition not met in time", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
            // idle() runs the tasks posted to the main looper, where the observers receive their
            // values.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun scenarioWithActionsConfigurationsTimeoutGroupsAndServers() {
        // The first argument is the id that getScenario and getScenarioFromObjectId look up (42
        // here, 7 for the speed test), separate from the row id set below.
        val scenario = QSScenario(42, "Full test", QSScenarioType.FULLTEST)
        // The row id from insert; child rows below link to it.
        scenario.id = io { db.qsScenarioDao().insert(scenario) }
        val older = QSScenario(7, "Speed", QSScenarioType.SPEEDTEST)
        older.id = io { db.qsScenarioDao().insert(older) }

        // objectIds 100, 101 and 102 are inserted in this order and read back in the same order.
        val download = QSActionFactory().apply { idScenario = scenario.id; objectId = 100; type = QSActionType.download; resource = "/dl/" }
        val ping = QSActionFactory().apply { idScenario = scenario.id; objectId = 101; type = QSActionType.ping; resource = "8.8.8.8" }
        val video = QSActionFactory().apply { idScenario = scenario.id; objectId = 102; type = QSActionType.youtube; resource = "abc" }
        io {
            for (factory in listOf(download, ping, video)) factory.id = db.qsActionFactoryDao().insert(factory)
            // Two download configurations: one bound to wifiFamily with the file "big", and one
            // with no family. The read-back picks the second as the default (timeout 10) and the
            // first as the best for Wi-Fi.
            db.qsActionConfigurationDao().insert(QSActionConfiguration(1, QSNetworkFamily.wifiFamily, 20, 1, false, false,
                QSExtraConfigurationDownload("big", ".bin")).apply { idActionFactory = download.id })
            db.qsActionConfigurationDao().insert(QSActionConfiguration(2, null, 10, 0, true, true,
                QSExtraConfigurationDownload("small", ".bin")).apply { idActionFactory = download.id })
            db.qsActionConfigurationDao().insert(QSActionConfiguration(3, null, 5, 0, false, true,
                QSExtraConfigurationPing(4)).apply { idActionFactory = ping.id })
            db.qsActionConfigurationDao().insert(QSActionConfiguration(4, null, 30, 0, false, true,
                QSExtraConfigurationYoutube(null)).apply { idActionFactory = video.id })
            // From the read-back: index 0 maps to the timeout-5 group and index 1 to this
            // timeout-60 group, and index 2 gives an empty list.
            db.qsTimeoutGroupDao().insert(QSTimeoutGroup().apply { from = 1; length = 2; timeout = 60; idScenario = scenario.id })
            db.qsTimeoutGroupDao().insert(QSTimeoutGroup().apply { from = 0; length = 1; timeout = 5; idScenario = scenario.id })
            // loopCount 3, keepTraces false and the normal launch mode are all checked after the
            // read-back.
            db.qsScenarioConfigurationDao().insert(QSScenarioConfiguration().apply {
                idScenario = scenario.id; name = "conf"; setLaunchMode(QSLaunchMode.normal); loopCount = 3; keepTraces = false
            })
        }

        // read back as QSDataCollector does: by the cycle's scenarioId (the objectId)
        val read = io {
            // The scenario is looked up by objectId 42, and its children by the row id it carries.
            db.qsScenarioDao().getScenario(42).apply {
                actions = ArrayList(db.qsActionFactoryDao().getAllQSActionFactoriesFromScenarioId(id))
                for (factory in actions) {
                    factory.configurations = HashSet(db.qsActionConfigurationDao().getAllQSActionConfigurationFromActionFactoryId(factory.id))
                    // Must come after configurations is set, since the default is picked from
                    // them.
                    factory.defaultConfiguration = factory.obtainDefaultConfiguration()
                }
                timeoutGroups = ArrayList(db.qsTimeoutGroupDao().getAllQSTimeoutGroupFromScenarioId(id))
                configuration = db.qsScenarioConfigurationDao().getQSScenarioConfigurationFromScenarioId(id)
            }
        }
        assertEquals("Full test", read.name)
        assertEquals(QSScenarioType.FULLTEST, read.type)
        assertEquals(listOf(100L, 101L, 102L), read.actions.map { it.objectId })
        assertEquals(listOf(QSActionType.download, QSActionType.ping, QSActionType.youtube), read.actions.map { it.type })
        val dlDefault = read.actions[0].defaultConfiguration
        assertEquals(10L, dlDefault.timeout)
        assertTrue(dlDefault.isEndlessMode)
        assertEquals(".bin", (dlDefault.extra as QSExtraConfigurationDownload).fileExtension)
        // For wifiFamily the family-bound configuration wins, which is the file "big".
        assertEquals("big", (read.actions[0].bestConfiguration(QSNetworkFamily.wifiFamily).extra as QSExtraConfigurationDownload).filename)
        assertEquals(4, (read.actions[1].defaultConfiguration.extra as QSExtraConfigurationPing).count)
        assertNull((read.actions[2].defaultConfiguration.extra as QSExtraConfigurationYoutube).quality)
        assertEquals(listOf(5), read.getTimeoutGroups(0).map { it.timeout })
        assertEquals(listOf(60), read.getTimeoutGroups(1).map { it.timeout })
        assertTrue(read.getTimeoutGroups(2).isEmpty())
        assertEquals(QSLaunchMode.normal, read.configuration.getLaunchMode())
        assertEquals(3, read.configuration.loopCount)
        assertFalse(read.configuration.keepTraces)

        // lists by type and activity, deactivation
        assertEquals(listOf(scenario.id, older.id), io { db.qsScenarioDao().allScenarios }.map { it.id })
        assertEquals(listOf(older.id), io { db.qsScenarioDao().getScenariosByType(QSScenarioType.SPEEDTEST) }.map { it.id })
        assertEquals(2, io { db.qsScenarioDao().activeScenarios }.size)
        // Returns rows changed: both, so inserted scenarios start out active.
        assertEquals(2, io { db.qsScenarioDao().desactiveAllScenarios() })
        assertTrue(io { db.qsScenarioDao().activeScenarios }.isEmpty())
        read.isActive = true
        // read carries the row id, so this update reaches the stored full-test scenario.
        io { db.qsScenarioDao().update(read) }
        assertEquals(listOf(scenario.id), io { db.qsScenarioDao().getActiveScenariosByType(QSScenarioType.FULLTEST) }.map { it.id })
        assertEquals(older.id, io { db.qsScenarioDao().getScenarioFromObjectId(7) }.id)
        assertNull(io { db.qsScenarioDao().getScenario(999) })

        // servers: stored again by id, replaced
        io {
            // Rows are keyed by server id; a second insert with id 1 replaces that row instead of
            // adding one.
            db.qsServerDao().insertOrReplace(listOf(
                QSServer().apply { id = 1; name = "Paris"; url = URL("https://paris.example/"); this.video = true },
                QSServer().apply { id = 2; name = "Lyon"; url = URL("https://lyon.example/") }))
            // The replacing server never sets video, so the stored flag falls back to false, as
            // checked below.
            db.qsServerDao().insertOrReplace(QSServer().apply { id = 1; name = "Paris 2"; url = URL("https://paris2.example/") })
        }
        val paris = io { db.qsServerDao().getServer(1) }
        assertEquals("Paris 2", paris.name)
        assertEquals(URL("https://paris2.example/"), paris.url)
        assertFalse(paris.video)
        // After the replacement, id 1 still lists before id 2.
        assertEquals(listOf("Paris 2", "Lyon"), io { db.qsServerDao().allServers }.map { it.name })

        // deleting the scenarios takes their actions, configurations, groups and configuration along
        io { db.qsScenarioDao().deleteAllScenarios() }
        // Only scenarios were deleted directly; their action factories, configurations, timeout
        // groups and scenario configuration are gone too.
        assertTrue(io { db.qsActionFactoryDao().getAllQSActionFactoriesFromScenarioId(scenario.id) }.isEmpty())
        assertTrue(io { db.qsActionConfigurationDao().getAllQSActionConfigurationFromActionFactoryId(download.id) }.isEmpty())
        assertTrue(io { db.qsTimeoutGroupDao().getAllQSTimeoutGroupFromScenarioId(scenario.id) }.isEmpty())
        assertNull(io { db.qsScenarioConfigurationDao().getQSScenarioConfigurationFromScenarioId(scenario.id) })
    }

    @Test
    fun monitoringSessionWithLogsAndIncidentTicket() {
        val session = QSMonitoringSession().apply { date = Date(10_000); imsi = "208011234"; serverId = 3; isStandAlone = true }
        // The Long row id is narrowed to QSMonitoringSession's Int id.
        session.id = io { db.qsMonitoringSessionDao().insert(session) }.toInt()
        // Four logs dated 10,001 to 10,004 ms, named log1 to log4, with 1,000·n octets of downlink
        // traffic.
        val logs = (1..4).map { n ->
            QSMonitoringLog().apply {
                idMonitoringSession = session.id.toLong(); date = Date(10_000L + n); eventName = "log$n"
                cellularDLTraffic = 1000L * n; batteryStatus = QSBatteryStatus.charging
                networkState = NetworkInfo.State.CONNECTED; locationProvider = QSLocationProvider.gps
                networkType = QSNetworkFamily._5GFamily; networkTechno = QSNetworkTechno.nr
            }
        }
        io { for (log in logs) log.id = db.qsMonitoringLogDao().insert(log) }

        val read = io { db.qsMonitoringSessionDao().getMonitoringCycle(session.id.toLong()) }
        assertEquals("208011234", read.imsi)
        assertTrue(read.isStandAlone)
        assertEquals(3, read.serverId)
        // getBddSize counts the session's unsent logs: all 4 here, and 1 once three are marked
        // sent.
        assertEquals(4, io { db.qsMonitoringLogDao().getBddSize(session.id.toLong()) })

        // an upload marks the logs it sent; the session's unsent logs are what is left, in order
        val all = io { db.qsMonitoringLogDao().getAllMonitoringLogsFromIdMonitoringSession(session.id) }
        assertEquals(listOf("log1", "log2", "log3", "log4"), all.map { it.eventName })
        // type was never set on the logs, yet it reads back as timer.
        assertEquals(QSMonitoringLogType.timer, all[0].type)
        assertEquals(QSBatteryStatus.charging, all[0].batteryStatus)
        assertEquals(NetworkInfo.State.CONNECTED, all[0].networkState)
        assertEquals(QSNetworkTechno.nr, all[0].networkTechno)
        // Each log is updated with its own sent flag, one row at a time.
        io { for (log in all.take(3)) { log.sent = true; db.qsMonitoringLogDao().update(log) } }
        assertEquals(listOf("log4"), io { db.qsMonitoringLogDao().getAllMonitoringLogsFromIdMonitoringSession(session.id.toLong()) }.map { it.eventName })
        assertEquals(1, io { db.qsMonitoringLogDao().getBddSize(session.id.toLong()) })
        // Unlike the unsent query, this one returns every log of the session, sent or not.
        assertEquals(4, io { db.qsMonitoringLogDao().getMonitoringLogsOfSession(session.id.toLong()) }.size)

        // The unsent session is the only one selected for upload.
        assertEquals(listOf(session.id), io { db.qsMonitoringSessionDao().monitoringCyclesToSend }.map { it.id })
        read.sent = true
        io { db.qsMonitoringSessionDao().update(read) }
        assertTrue(io { db.qsMonitoringSessionDao().monitoringCyclesToSend }.isEmpty())

        // incident ticket: local id from insert, link to a cycle, update, delete
        val ticket = QSIncidentTicket(dateTime = Date(20_000), userLocationType = LocationType.indoor,
            networkTechno = QSNetworkTechno.lte, networkType = QSNetworkFamily._4GFamily, userComment = "no signal")
        // The returned row id is the ticket's local id for the calls below.
        val ticketId = io { db.qsIncidentTicketDao().insert(ticket) }.toInt()
        // Returns rows changed: 1, for the existing ticket.
        assertEquals(1, io { db.qsIncidentTicketDao().linkQSIncidentTicketWithQSCycle(ticketId, 77) })
        val readTicket = io { db.qsIncidentTicketDao().getIncidentTicket(ticketId) }
        // The data-class copy, with only the id and the cycle link changed, must equal the stored
        // ticket, so every other field round-trips.
        assertEquals(ticket.copy(id = ticketId, idQSCycle = 77), readTicket)
        readTicket.sent = true
        readTicket.objectId = 555
        assertEquals(1, io { db.qsIncidentTicketDao().update(readTicket) })
        // After the update, the only ticket carries objectId 555.
        assertEquals(listOf(555), io { db.qsIncidentTicketDao().allIncidentTickets }.map { it.objectId })
        assertEquals(1, io { db.qsIncidentTicketDao().deleteQSIncidentTicketWithId(ticketId) })
        // A deleted ticket reads back as null.
        assertNull(io { db.qsIncidentTicketDao().getIncidentTicket(ticketId) })
    }

    @Test
    fun aStoredStreamKeepsItsInitialisationDelay() {
        val cycleId = io { db.qsCycleDao().insert(cycle(1_000_000)) }.toInt()
        val stream = test(cycleId, QSActionType.youtube, null, null)
        // The test row has no start or end date of its own. The delay comes from the metrics:
        // 1,012,000 − 1,000,000 = 12,000 ms, and it must survive storage.
        stream.setMetrics(QSTestMetrics(Date(1_000_000)).apply { initializedDate = Date(1_012_000) })
        io { db.qsTestDao().insert(stream) }
        assertEquals(12_000L, io { db.qsTestDao().getAllTestsFromIdCycle(cycleId) }.single().finalMetrics.initialisationDelay)
    }
}
