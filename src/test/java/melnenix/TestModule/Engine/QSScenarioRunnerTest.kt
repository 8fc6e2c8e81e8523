/*
 * Runs scenarios end to end with QSScenarioRunner and real testers against a stub back end. The
 * scenarios are either downloaded from the stub or built with QSActionFactory, pointing at the
 * stub's speed URL, a closed port or a silent server. Each run reports to Delegate; the test polls
 * with runUntil on the delegate's flags and the stored cycle. It then checks the delegate's
 * records, the cycle, tests and traces read through Room, and the stub's snapshot of what was
 * uploaded. Delegate is public and nested, and AlarmReceiversTest reuses it.
 */
package melnenix.TestModule.Engine

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import java.util.Collections
import java.util.concurrent.Executors
import melnenix.Database.room.Entities.QSActionConfiguration
import melnenix.Database.room.Entities.QSActionFactory
import melnenix.Database.room.Entities.QSCycle
import melnenix.Database.room.Entities.QSScenario
import melnenix.Database.room.Entities.QSScenarioConfiguration
import melnenix.Database.room.Entities.QSServer
import melnenix.Database.room.Entities.QSTest
import melnenix.Database.room.Entities.QSTrace
import melnenix.Database.room.QSDatabaseHelper
import melnenix.QOSI
import melnenix.SystemMetrics.QSSystemMetricsManager
import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Interfaces.QSScenarioRunnerDelegate
import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfigurationDownload
import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfigurationUpload
import melnenix.TestModule.Model.LocationType
import melnenix.TestModule.Model.QSAction
import melnenix.TestModule.Model.QSLaunchMode
import melnenix.TestModule.Model.QSActionType
import melnenix.TestModule.Model.QSScenarioType
import melnenix.TestModule.Model.QSTestInstantMetrics
import melnenix.TestModule.Model.QSTestMetrics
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Scenario runs end to end against the stub back end: the scenarios downloaded through
 * QSScenarioManager (and read back from the database) are run by QSScenarioRunner with real testers
 * against the stub's speed-test side; the tracer's cycle, tests and traces are then read from the
 * database. A run whose servers do not answer ends each test with its error status.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class QSScenarioRunnerTest {

    private lateinit var h: StubBackendHarness
    private lateinit var app: Application

    @Before
    fun start() {
        h = StubBackendHarness()
        h.authenticate()
        app = h.app
        QOSI.init(app)
        QOSI.applicationContext = app
        QOSI.customApiBaseUrl = h.baseUrl
        // QOSI keeps the incident-ticket link in statics: none from an earlier test class (QOSITest links one)
        QOSI.setCycleIsLinkedWithLastIncidentTicket(false)
        // The metrics manager is created on this Application before any run.
        QSSystemMetricsManager.getInstance(app)
        val servers = Outcome<ArrayList<QSServer>>()
        QSServerManager.newInstance().getAvailableServers("FR", servers)
        // The stub's servers for "FR" become the configuration's servers for every run in this
        // class.
        QOSI.configuration!!.setServers(servers.success())
    }

    @After
    fun stop() {
        h.stop()
        QSDatabaseHelper.closeInstance()
    }

    // ------------------------------------------------------------------------------ runs

    @Test
    fun speedTestRunsAndIsStored() {
        // The first stub scenario of type SPEEDTEST, read back from the database.
        val scenario = downloadedScenario(QSScenarioType.SPEEDTEST)
        // Monitoring every 1 with a batch of 100, so a session with logs reaches the back end
        // (checked below).
        scenario.configuration.apply { monitoringEnabled = true; monitoringFrequency = 1; monitoringBatchSize = 100 }
        val delegate = Delegate(app)
        val runner = QSScenarioRunner(scenario, null, delegate)
        runner.start()
        // Both flags are already true right after start() returns.
        assertTrue(QOSI.isScenarioRunning() && QOSI.isMonitoringPro)
        // Re-reads the snapshot on each call, so the polling sees new sessions.
        val sessions = { h.backend.snapshot().getAsJsonArray("sessions") }
        // Waits on three conditions: the script finished, the cycle sent, and at least one session
        // uploaded.
        runUntil(90_000, "speed test") { delegate.finished && cycleOf(scenario)?.sent == true && sessions().size() > 0 }
        assertTrue(!QOSI.isScenarioRunning() && !QOSI.isMonitoringPro)
        // monitored while it ran: the session of the scenario with its logs on the back end
        val session = sessions().single().asJsonObject
        assertEquals(scenario.objectId, session["session"].asJsonObject["scenario_id"].asLong)
        // Null observations give an empty user comment.
        assertEquals("", session["session"].asJsonObject["user"].asJsonObject["comment"].asString)
        assertTrue(session["logs"].asJsonArray.size() > 0)

        // The order of the testDidFinish calls.
        assertEquals(listOf(QSActionType.latency, QSActionType.download, QSActionType.uploadGenerated),
            delegate.finishedActions.map { it.first })
        assertTrue("instant metrics reported", delegate.instantMetrics.size > 0)

        val cycle = cycleOf(scenario)!!
        assertEquals(scenario.objectId, cycle.scenarioId)
        assertEquals(1L, cycle.serverId)
        assertNotNull(cycle.token)
        assertNotNull(cycle.scriptDate)
        val tests = testsOf(cycle).sortedBy { it.startDate }
        assertEquals(listOf(QSActionType.latency, QSActionType.download, QSActionType.uploadGenerated), tests.map { it.action })
        tests.forEach {
            assertEquals("status of $it", QSTestStatus.ok, it.status)
            assertNotNull(it.startDate)
            assertNotNull(it.endDate)
            assertEquals("IP geolocation of the cycle", "FR", it.locationCountryCode)
        }
        // After sorting, index 1 is the download; 10,000,000 bytes matches the 10MB.bin file in
        // its URL.
        val download = tests[1]
        assertEquals(10_000_000L, download.testTraffic)
        assertBitrateFromBytes(download)
        // Index 2 is the generated upload, with 5,000,000 bytes.
        assertEquals(5_000_000L, tests[2].testTraffic)
        assertBitrateFromBytes(tests[2])
        assertTrue("url of the download: ${download.url}", download.url!!.endsWith("/speed/download/10MB.bin"))

        // traces of the traced tests, the first periodic one named, each on its test
        val traces = tests.associateWith { tracesOf(it) }
        tests.forEach { assertTrue("traces of ${it.action}", traces[it]!!.isNotEmpty()) }
        // The first trace with a tag on the download is the first periodic one.
        assertEquals(QSTracer.FIRST_TIMER_TRACE, traces[download]!!.first { it.tag != null }.eventName)
        assertTrue(traces[download]!!.all { it.idTest == download.id && it.date != null })

        // the cycle reached the back end with its tests
        val stored = h.backend.snapshot().getAsJsonArray("cycles")
        assertEquals(1, stored.size())
        // The uploaded cycle carries all three tests.
        assertEquals(3, stored[0].asJsonObject.getAsJsonObject("cycle").getAsJsonArray("tests").size())
    }

    @Test
    fun fullTestRunsAndIsStored() {
        val scenario = downloadedScenario(QSScenarioType.FULLTEST, "Full test")
        val delegate = Delegate(app)
        // These observations are checked on the stored cycle below.
        QSScenarioRunner(scenario, QSUserObservations(LocationType.unspecified, "ref-1", "full run", ""), delegate).start()
        // Six actions, so this run is given up to 120 s.
        runUntil(120_000, "full test") { delegate.finished && cycleOf(scenario)?.sent == true }

        val expected = listOf(QSActionType.latency, QSActionType.download, QSActionType.wait,
            QSActionType.uploadGenerated, QSActionType.web, QSActionType.streaming)
        assertEquals(expected, delegate.finishedActions.map { it.first })
        assertTrue(delegate.finishedActions.all { it.second == QSTestStatus.ok })
        // Set by the runner(runner, remainingDuration) callback.
        assertTrue("the runner waited after the wait action", delegate.waited)

        val cycle = cycleOf(scenario)!!
        assertEquals("ref-1", cycle.userReference)
        assertEquals("full run", cycle.userComment)
        // wait is stationary: not stored
        val tests = testsOf(cycle).sortedBy { it.startDate }
        // The expected list with wait removed.
        assertEquals(expected - QSActionType.wait, tests.map { it.action })
        tests.forEach {
            assertEquals("status of ${it.action}", QSTestStatus.ok, it.status)
            assertNotNull(it.endDate)
            // A null traffic counts as 0, so it fails this check.
            assertTrue("traffic of ${it.action}", (it.testTraffic ?: 0) > 0)
            assertTrue("traces of ${it.action}", tracesOf(it).isNotEmpty())
        }
        tests.filter { it.action == QSActionType.download || it.action == QSActionType.uploadGenerated }
            .forEach { assertBitrateFromBytes(it) }
        val streaming = tests.first { it.action == QSActionType.streaming }
        // 720p of the stub's stream: 5 segments of 2,500,000 bit/s x 2 s (whole 188-byte packets), plus the playlists
        assertTrue("streaming traffic ${streaming.testTraffic}", streaming.testTraffic!! >= 5 * 624_000L)
        assertNotNull(streaming.streamLagCount)
        assertTrue((streaming.launchDuration ?: -1) >= 0)
        val web = tests.first { it.action == QSActionType.web }
        // The web test's comment counts its loaded resources, and both of the page's two must
        // load.
        assertTrue("web page and its resources: ${web.comment}", web.comment!!.contains("2/2 resources"))
    }

    @Test
    fun streamAndTcpPingRunAndAreStored() {
        // stream plays the stub's HLS as streaming does; pingTCP times HTTP round trips as latency does
        val scenario = QSScenario(992, "Stream and TCP ping", QSScenarioType.FULLTEST)
        // Timeouts of 10 s and 30 s; the URLs point at the stub's latency and HLS endpoints.
        scenario.actions = arrayListOf(
            factory(1, QSActionType.pingTCP, h.backend.speedUrl() + "/latency", 10, null),
            factory(2, QSActionType.stream, h.backend.speedUrl() + "/stream/master.m3u8", 30, null))
        // sendCycleOnFinish is left at its default, so the cycle is sent, and the polling waits
        // for that.
        scenario.configuration = QSScenarioConfiguration().apply {
            askUserInput = false
            setLaunchMode(QSLaunchMode.normal)
            reverseGeocoding = false
            ipGeocoding = false
        }
        val delegate = Delegate(app)
        QSScenarioRunner(scenario, null, delegate).start()
        runUntil(60_000, "stream and TCP ping") { delegate.finished && cycleOf(scenario)?.sent == true }

        // The destructuring needs at least two stored tests; sorted by start date, the ping comes
        // first.
        val (ping, stream) = testsOf(cycleOf(scenario)!!).sortedBy { it.startDate }
        assertEquals(QSActionType.pingTCP to QSTestStatus.ok, ping.action to ping.status)
        assertEquals(QSActionType.stream to QSTestStatus.ok, stream.action to stream.status)
        // the ping's duration is its mean round trip, as the latency summary gives it
        val mean = Regex("a:([0-9.]+)").find(ping.comment!!)!!.groupValues[1].toDouble()
        assertEquals(Math.round(mean), ping.totalDuration)
        assertTrue("stream traffic ${stream.testTraffic}", stream.testTraffic!! >= 5 * 624_000L)
        // the back end's values of the uploaded cycle
        val values = h.backend.snapshot().getAsJsonArray("cycles")[0].asJsonObject.getAsJsonObject("values")
        // The back end's values are keyed by action name.
        assertEquals(ping.totalDuration!!.toDouble(), values["pingTCP"].asDouble, 0.0)
        assertEquals(stream.launchDuration!!.toDouble(), values["stream"].asDouble, 0.0)
    }

    /** A run that asks the user nothing, sends no cycle when it ends and geocodes nothing. */
    private fun unsentConfiguration() = QSScenarioConfiguration().apply {
        askUserInput = false
        setLaunchMode(QSLaunchMode.normal)
        sendCycleOnFinish = false
        reverseGeocoding = false
        ipGeocoding = false
    }

    /** Runs [block] with a loopback server that accepts connections and never answers them. */
    private fun withSilentServer(block: (silentPort: Int, accepted: List<Socket>) -> Unit) {
        // Port 0 lets the system pick a free port.
        val silent = ServerSocket(0)
        val accepted = Collections.synchronizedList(ArrayList<Socket>())
        val acceptor = Executors.newSingleThreadExecutor()
        // Accepts until the socket is closed; accept then throws, the catch swallows it and the
        // loop sees isClosed and exits.
        acceptor.submit { while (!silent.isClosed) try { accepted.add(silent.accept()) } catch (e: Exception) { } }
        try {
            block(silent.localPort, accepted)
        } finally {
            // The listener is closed first, so no new sockets arrive, then the accepted ones, then
            // the acceptor thread is interrupted.
            silent.close()
            accepted.forEach { it.close() }
            acceptor.shutdownNow()
        }
    }

    @Test
    fun testsWhoseServerDoesNotAnswerEndWithTheirErrorStatus() = withSilentServer { silentPort, _ ->
        val closed = ServerSocket(0).use { it.localPort }          // nobody listens there any more
        val scenario = QSScenario(990, "Unreachable", QSScenarioType.FULLTEST)
        // Eight actions, all with a 5 s timeout except the silent-port download with 2 s.
        scenario.actions = arrayListOf(
            factory(1, QSActionType.download, "http://127.0.0.1:$closed/speed/download/1MB.bin", 5, QSExtraConfigurationDownload("", "")),
            factory(2, QSActionType.uploadGenerated, "http://127.0.0.1:$closed/speed/upload", 5, QSExtraConfigurationUpload(1000)),
            factory(3, QSActionType.download, "http://127.0.0.1:$silentPort/speed/download/1MB.bin", 2, QSExtraConfigurationDownload("", "")),
            factory(4, QSActionType.latency, "http://127.0.0.1:$closed/speed/latency", 5, null),
            factory(5, QSActionType.ping, "127.0.0.1", 5, null),
            factory(6, QSActionType.youtube, "http://127.0.0.1:$closed/watch?v=abcdefghijk", 5, null),
            factory(7, QSActionType.sms, "+33000000000", 5, null),
            factory(8, QSActionType.web, "http://127.0.0.1:$closed/index.html", 5, null))
        scenario.configuration = unsentConfiguration()
        val delegate = Delegate(app)
        QSScenarioRunner(scenario, null, delegate).start()
        // Seven stored tests: all eight actions except sms.
        runUntil(60_000, "unreachable servers") { delegate.finished && cycleOf(scenario)?.let { testsOf(it).size == 7 } == true }

        // Keys join the type name and the finish index, such as "download0" and "download2", so
        // the two downloads stay apart.
        val statuses = delegate.finishedActions.associate { it.first.name + it.third to it.second }
        val errors = setOf(QSTestStatus.failed, QSTestStatus.offline)
        assertTrue(statuses.toString(), statuses["download0"] in errors)
        assertTrue(statuses.toString(), statuses["uploadGenerated1"] in errors)
        // The silent server accepts but never replies, so this download times out instead of
        // failing.
        assertEquals(statuses.toString(), QSTestStatus.timeout, statuses["download2"])
        assertTrue(statuses.toString(), statuses["latency3"] in errors)
        assertTrue(statuses.toString(), statuses["ping4"] in errors)
        assertTrue(statuses.toString(), statuses["youtube5"] in errors)
        assertTrue(statuses.toString(), statuses["sms6"] in errors)
        assertTrue(statuses.toString(), statuses["web7"] in errors)
        // sms fails to start, yet it is still reported as finished with an error status (sms6
        // above).
        assertTrue("the unsupported sms action failed to start", delegate.failedToStart.contains(QSActionType.sms))

        // stored (all but the stationary sms), each ended with its error status
        val tests = testsOf(cycleOf(scenario)!!)
        assertEquals(7, tests.size)
        tests.forEach {
            assertTrue("${it.action}: ${it.status}", it.status != QSTestStatus.ok && it.status != null)
            assertNotNull(it.endDate)
        }
        // The refused download, not the timed-out one, carries an error text in its comment.
        assertTrue(tests.first { it.action == QSActionType.download && it.status != QSTestStatus.timeout }.comment!!.isNotEmpty())
    }

    @Test
    fun anErrorAfterTheTimeoutDoesNotFinishTheTestAgain() = withSilentServer { silentPort, _ ->
        // times out after 2 s; its read fails 2 s later, while the runner waits 4 s after it
        val scenario = QSScenario(993, "Late error", QSScenarioType.FULLTEST)
        // The configuration has id 10, a timeout of 2 s and a wait of 4 s after the action.
        scenario.actions = arrayListOf(QSActionFactory(1, QSActionType.download, "http://127.0.0.1:$silentPort/speed/download/1MB.bin",
            linkedSetOf(QSActionConfiguration(10, null, 2, 4, false, true, QSExtraConfigurationDownload("", "")))))
        scenario.configuration = unsentConfiguration()
        val delegate = Delegate(app)
        QSScenarioRunner(scenario, null, delegate).start()
        runUntil(30_000, "late error") { delegate.finished }
        // Keeps the looper running through the late read error, so a second finish report would
        // show up in the list.
        idle(4_000)
        assertEquals(listOf(QSActionType.download to QSTestStatus.timeout), delegate.finishedActions.map { it.first to it.second })
    }

    @Test
    fun aStoppedRunKeepsWhatItMeasured() = withSilentServer { silentPort, accepted ->
        val scenario = QSScenario(991, "Stopped", QSScenarioType.FULLTEST)
        scenario.actions = arrayListOf(
            factory(1, QSActionType.latency, h.backend.speedUrl() + "/latency", 5, null),
            factory(2, QSActionType.download, "http://127.0.0.1:$silentPort/speed/download/1MB.bin", 10, QSExtraConfigurationDownload("", "")))
        scenario.configuration = unsentConfiguration()
        // stopped before its first measure ends: the run is not kept
        val empty = QSScenario(992, "Stopped early", QSScenarioType.FULLTEST)
        empty.actions = arrayListOf(scenario.actions[1])
        empty.configuration = scenario.configuration
        val early = QSScenarioRunner(empty, null, Delegate(app))
        early.start()
        // The cycle row exists and the silent server has a connection, so the download is in
        // flight.
        runUntil(20_000, "its cycle stored") { cycleOf(empty) != null && accepted.isNotEmpty() }
        early.stop()
        // Stopping before any measure ends deletes the cycle.
        runUntil(10_000, "its cycle deleted") { cycleOf(empty) == null }

        val delegate = Delegate(app)
        val runner = QSScenarioRunner(scenario, null, delegate)
        runner.start()
        // The download has started and connected to the silent server, which never answers.
        runUntil(20_000, "download started") { delegate.started.contains(QSActionType.download) && accepted.isNotEmpty() }
        // 300 ms of real and looper time pass before the stop.
        idle(300)
        runner.stop()
        assertTrue(runner.hasBeenStopped())
        // The aborted download's row is written with status unspecified and an end date.
        runUntil(10_000, "stop stored") {
            cycleOf(scenario)?.let { c -> testsOf(c).any { it.status == QSTestStatus.unspecified && it.endDate != null } } == true
        }
        // the download's timeout (10 s) would have fired by now: nothing more is reported
        idle(11_000)
        assertEquals(listOf(QSActionType.latency), delegate.finishedActions.map { it.first })
        // scriptDidFinish is never called after the stop.
        assertTrue(!delegate.finished)

        // the latency test with its result; the download that was running, ended as aborted (the
        // tracer is not told its action: action null, which the results leave out)
        val tests = testsOf(cycleOf(scenario)!!).sortedBy { it.startDate }
        assertEquals(2, tests.size)
        assertEquals(QSActionType.latency, tests[0].action)
        assertEquals(QSTestStatus.ok, tests[0].status)
        assertEquals(QSTestStatus.unspecified, tests[1].status)
        assertEquals("aborted", tests[1].comment)
        assertNotNull(tests[1].endDate)
    }

    // ------------------------------------------------------------------------------ helpers

    /** The delegate of the runs: records what the runner reports. */
    class Delegate(private val context: Context) : QSScenarioRunnerDelegate {
        @Volatile var finished = false
        @Volatile var waited = false
        /**
         * Counts the testDidFinish calls; the count becomes the third element of each
         * finishedActions triple.
         */
        private var index = 0
        /**
         * The lists are synchronized because the runner's callbacks add to them while the test
         * reads them.
         */
        val finishedActions: MutableList<Triple<QSActionType, QSTestStatus, Int>> = Collections.synchronizedList(ArrayList())
        val failedToStart: MutableList<QSActionType> = Collections.synchronizedList(ArrayList())
        val started: MutableList<QSActionType> = Collections.synchronizedList(ArrayList())
        val instantMetrics: MutableList<QSTestInstantMetrics> = Collections.synchronizedList(ArrayList())

        override val activityContext: Context get() = context
        override fun beforeTest(runner: QSScenarioRunner, completionHandler: ICompletionHandler<QSUserObservations>) {
            // Answers at once with empty observations, so no run waits for user input.
            completionHandler.onSuccess(QSUserObservations(LocationType.unspecified, "", "", ""))
        }
        override fun cycleWillStart(runner: QSScenarioRunner) {}
        override fun testWillInitialize(action: QSAction?, runner: QSScenarioRunner) {}
        override fun testDidStart(action: QSAction, runner: QSScenarioRunner) { started.add(action.type) }
        override fun testDidFailToStart(action: QSAction, runner: QSScenarioRunner) { failedToStart.add(action.type) }
        override fun testDidFinishMeasuring(action: QSAction, runner: QSScenarioRunner) {}
        override fun testDidFinish(status: QSTestStatus, action: QSAction, metrics: QSTestMetrics, runner: QSScenarioRunner) {
            // index++ gives 0 to the first finished action, 1 to the next, and so on.
            finishedActions.add(Triple(action.type, status, index++))
        }
        override fun runner(runner: QSScenarioRunner, remainingDuration: Long) { waited = true }
        override fun testDidUpdate(testCompletion: Float, globalCompletion: Float, runner: QSScenarioRunner) {}
        override fun testDidUpdate(metrics: QSTestInstantMetrics?, action: QSAction, runner: QSScenarioRunner) {
            metrics?.let { instantMetrics.add(it) }
        }
        override fun scriptDidFinish(runner: QSScenarioRunner) { finished = true }
        /**
         * No layout, so the actions run without a view.
         */
        override fun embeddingLayoutFor(action: QSAction, runner: QSScenarioRunner): ViewGroup? = null
    }

    /**
     * A single configuration with id × 10 as its id, the given timeout in seconds, a wait of 0 and
     * the given extra.
     */
    private fun factory(id: Long, type: QSActionType, resource: String, timeout: Long,
                        extra: melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfiguration?) =
        QSActionFactory(id, type, resource, linkedSetOf(QSActionConfiguration(id * 10, null, timeout, 0, false, true, extra)))

    /** The stub back end's scenario of this type, downloaded and read back from the database. */
    private fun downloadedScenario(type: QSScenarioType, name: String? = null): QSScenario {
        // Requires a non-empty download, then returns the first active stored scenario of this
        // type and, if given, this name; first throws if none matches.
        val download = Outcome<ArrayList<QSScenario>>()
        QSScenarioManager.newInstance().getAvailableScenarios(download)
        assertTrue(download.success().isNotEmpty())
        return QSScenarioManager.newInstance().activeScenariosFromLocalStorage
            .first { it.type == type && (name == null || it.name == name) }
    }

    /** Idles the main looper, its clock kept with the wall clock, for ms. */
    private fun idle(ms: Long) {
        // Sleeps in 10 ms steps and advances the looper by the real time elapsed, so timers the
        // runner posts fire at about wall-clock time while background threads run. For example,
        // idle(4_000) makes about 400 steps.
        val end = System.currentTimeMillis() + ms
        var last = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10)
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
        }
    }

    private fun cycleOf(scenario: QSScenario): QSCycle? = onDb {
        // Newest stored cycle of this scenario, or null while none exists.
        QSDatabaseHelper.getInstance(app).qsCycleDao().cyclesSortedByDateDescending.firstOrNull { it.scenarioId == scenario.objectId }
    }

    private fun testsOf(cycle: QSCycle): List<QSTest> = onDb { QSDatabaseHelper.getInstance(app).qsTestDao().getAllTestsFromIdCycle(cycle.id) }

    /**
     * The !! requires the test to have been stored and given an id.
     */
    private fun tracesOf(test: QSTest): List<QSTrace> = onDb { QSDatabaseHelper.getInstance(app).qsTraceDao().getAllTracesFromIdTest(test.id!!) }

    /** The stored bitrate is the bytes moved over the test's duration. */
    private fun assertBitrateFromBytes(test: QSTest) {
        val metrics = test.finalMetrics
        assertTrue("duration of ${test.action}: ${test.totalDuration}", metrics.elapsedTime > 0)
        // traffic × 1000 / totalDuration; for example, 10,000,000 bytes over 2,000 gives
        // 5,000,000, and this must equal the stored average within 1e-6.
        assertEquals(test.testTraffic!! * 1000.0 / test.totalDuration!!, metrics.averageBitrate.value, 1e-6)
        assertTrue(metrics.averageBitrate.value > 0)
    }
}
