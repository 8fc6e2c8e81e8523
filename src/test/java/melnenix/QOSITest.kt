/*
 * Drives QOSI's public calls end to end against StubBackendHarness under Robolectric. Before each
 * test the harness is rebuilt, QOSI's static ready and firstServerListCheck flags are reset, and
 * init runs again with the stub's base URL. Most tests then authenticate first. Asynchronous calls
 * report through Outcome objects, which completion wraps into ICompletionHandler where a call
 * wants one. Database work goes through io on a single worker thread, while awaitMain idles the
 * main looper where answers are delivered. Assertions compare local state, preferences and the
 * JSON snapshot of the stub.
 */
package melnenix

import melnenix.Collector.QSDataCollector
import melnenix.Database.room.Entities.QSCycle
import melnenix.Database.room.Entities.QSIncidentTicket
import melnenix.Database.room.Entities.QSScenario
import melnenix.Database.room.Entities.QSTest
import melnenix.Database.room.QSDatabaseHelper
import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Model.Exceptions.QSTestError
import melnenix.TestModule.Model.QSActionType
import melnenix.TestModule.Model.QSIPGeoloc
import melnenix.TestModule.Model.QSTestStatus
import melnenix.Utils.MyUtils
import melnenix.Webservices.APP_KEY
import melnenix.Webservices.APP_SECRET
import melnenix.Webservices.AccessToken
import melnenix.Webservices.Outcome
import melnenix.Webservices.QSApiError
import melnenix.Webservices.QSAppUser
import melnenix.Webservices.QSScoreApi
import melnenix.Webservices.QSTeam
import melnenix.Webservices.StubBackendHarness
import melnenix.Database.room.Entities.QSServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** The public calls of QOSI (and the history queries of QSDataCollector) against the stub back end. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class QOSITest {

    /**
     * Rebuilt in each start. It gives the application, the base URL and the back end's snapshot.
     */
    private lateinit var h: StubBackendHarness
    /**
     * One thread for the test's database work. JUnit makes a new instance per test, so each test
     * has its own, shut down in stop.
     */
    private val worker = Executors.newSingleThreadExecutor()

    @Before
    fun start() {
        h = StubBackendHarness()
        // QOSI keeps its state in statics: start each test from a fresh init and a first server-list check
        QOSI.isReady = false
        // The field is private, so it is reached by reflection with access forced, then set back
        // to true.
        QOSI::class.java.getDeclaredField("firstServerListCheck").apply { isAccessible = true }.setBoolean(null, true)
        QOSI.init(h.app)
        // Set after init, so every later web call of the test goes to the stub.
        QOSI.customApiBaseUrl = h.baseUrl
    }

    @After
    fun stop() {
        h.stop()
        // Closes the shared database instance, so the next test opens its own.
        QSDatabaseHelper.closeInstance()
        worker.shutdown()
    }

    /**
     * Authenticates with the harness key and the given secret. The caller picks success() or
     * failure() on the returned outcome.
     */
    private fun authenticate(secret: String = APP_SECRET): Outcome<String> =
        Outcome<String>().also { QOSI.authenticate(h.app, APP_KEY, secret, it) }

    /**
     * Adapts an Outcome to ICompletionHandler. Success passes straight through. Any QSTestError
     * becomes QSApiError.unknownError with the error and message joined in the text, so a failure
     * here can only be told apart by its text.
     */
    private fun <T> completion(outcome: Outcome<T>) = object : ICompletionHandler<T> {
        override fun onSuccess(data: T) = outcome.onSuccess(data)
        override fun onError(error: QSTestError, message: String?, data: Any?) = outcome.onError(QSApiError.unknownError, "$error: $message", data)
    }

    /**
     * Runs the block on the worker thread and blocks the caller until it returns. A failure of the
     * block comes back wrapped in ExecutionException by Future.get.
     */
    private fun <T> io(block: () -> T): T = worker.submit(Callable { block() }).get()

    @Test
    fun initAuthenticateServerListAndGeolocation() {
        assertTrue(QOSI.isReady)
        assertEquals(h.app, QOSI.applicationContext)

        // authenticate: token, then IP geolocation (country FR), then that country's servers in the configuration
        val token = authenticate().success()
        // The token handed back is the one stored as the access token and the one QOSI keeps.
        assertEquals(AccessToken.getAccessToken(h.app), token)
        assertEquals(token, QOSI.authToken)
        assertTrue(QOSI.isServerConnected)
        // Authenticating the application does not sign an app user in.
        assertFalse(QOSI.isConnectedToApp())
        // The stub geolocates the device to FR, and FR's server list holds only server 1.
        assertEquals("FR", QOSI.currentCountry)
        assertEquals(listOf(1L), QOSI.configuration!!.servers.map { it.id })

        val geoloc = Outcome<QSIPGeoloc>()
        QOSI.requestIpGeoloc(completion(geoloc))
        // A direct geolocation request gives the same country.
        assertEquals("FR", geoloc.success().getCountryCode())

        // refreshServerList: another country's list, stored and handed over
        val servers = Outcome<Any>()
        // Asks for DE, not the current country.
        QOSI.refreshServerList("DE", servers, h.app)
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf(2L), (servers.success() as List<QSServer>).map { it.id })
        // The configuration now holds DE's list in place of FR's.
        assertEquals(listOf(2L), QOSI.configuration!!.servers.map { it.id })

        // a wrong secret is refused
        AccessToken.setToken(h.app, null)
        assertEquals(QSApiError.unauthorized, authenticate("wrong-secret").failure())
    }

    @Test
    fun scenariosDownloadedAndReadLocally() {
        authenticate().success()
        val downloaded = Outcome<ArrayList<QSScenario>>()
        // The call itself returns null here; the scenarios come through the handler.
        assertNull(QOSI.downloadScenarios(completion(downloaded)))
        val names = downloaded.success().map { it.name }
        assertTrue(names.isNotEmpty())

        val erased = Outcome<ArrayList<QSScenario>>()
        // With true as the second argument the download runs again. It gives the same set of
        // names, and sorting makes the comparison independent of order.
        QOSI.downloadScenarios(completion(erased), true)
        assertEquals(names.sorted(), erased.success().map { it.name }.sorted())

        val local = Outcome<ArrayList<QSScenario>>()
        QOSI.getScenariosFromLocalDatabase(completion(local))
        // The local database holds exactly the downloaded scenarios.
        assertEquals(names.sorted(), local.success().map { it.name }.sorted())
        val active = Outcome<ArrayList<QSScenario>>()
        QOSI.getActiveScenariosFromLocalDatabase(completion(active))
        // Only non-emptiness is checked for the active scenarios.
        assertTrue(active.success().isNotEmpty())
    }

    @Test
    fun portalTeamsAndTerms() {
        authenticate().success()

        // portal: a wrong secret refused, the right one joins the team (the team list says so), then disconnect
        assertEquals(QSApiError.unauthorized, Outcome<Any>().also { QOSI.portalAuthenticate(h.app, "field-team", "nope", it) }.failure())
        Outcome<Any>().also { QOSI.portalAuthenticate(h.app, "field-team", "field-team-secret", it) }.success()
        // The joined team's secret is kept in preferences under this key; the empty default
        // applies when it is absent.
        assertEquals("field-team-secret", MyUtils.getPreference(h.app, "fr.qosi.team_secret", ""))
        val teams = Outcome<List<QSTeam>>().also { QOSI.getTeamList(it) }.success()
        assertTrue(teams.first { it.name == "field-team" }.isConnected)
        // Kept to show that disconnecting replaces the token.
        val before = AccessToken.getAccessToken(h.app)
        Outcome<Any>().also { QOSI.disconnectFromPortal(h.app, it) }.await()
        assertFalse(QOSI.isConnectedToPortal())
        assertNotEquals(before, AccessToken.getAccessToken(h.app))
        // After disconnecting, no team in the list is marked connected.
        assertFalse(Outcome<List<QSTeam>>().also { QOSI.getTeamList(it) }.success().any { it.isConnected })

        // terms: not consented, consent, consented
        assertFalse(Outcome<Boolean>().also { QOSI.isConsented(it) }.success())
        // consent answers true, and the next query confirms it was stored.
        assertTrue(Outcome<Boolean>().also { QOSI.consent(it) }.success())
        assertTrue(Outcome<Boolean>().also { QOSI.isConsented(it) }.success())
    }

    @Test
    fun appUsers() {
        authenticate().success()

        // create (signed in), read back, sign out, unknown afterwards
        Outcome<Any>().also { QOSI.appUserCreate(h.app, "ann@example.org", "pw1", "Ann", "Lee", it) }.success()
        assertTrue(QOSI.isConnectedToApp())
        // The answer is typed Any, so it is cast to QSAppUser to read the e-mail.
        val user = Outcome<Any>().also { QOSI.getAuthenticatedAppUser(h.app, it) }.success() as QSAppUser
        assertEquals("ann@example.org", user.email)
        Outcome<Any?>().also { QOSI.disconnectFromApp(h.app, it) }.success()
        assertFalse(QOSI.isConnectedToApp())
        // After sign-out, asking for the authenticated user answers notFound.
        assertEquals(QSApiError.notFound, Outcome<Any>().also { QOSI.getAuthenticatedAppUser(h.app, it) }.failure())

        // the social-id form; a taken e-mail is refused
        Outcome<Any>().also { QOSI.appUserCreate(h.app, "bob@example.org", "pw2", "Bob", "Ray", "social-7", it) }.success()
        Outcome<Any?>().also { QOSI.disconnectFromApp(h.app, it) }.success()
        // For the taken e-mail only failure is checked, not which error.
        Outcome<Any>().also { QOSI.appUserCreate(h.app, "ann@example.org", "x", "A", "L", it) }.failure()

        // sign in: wrong password refused, right one accepted
        assertEquals(QSApiError.unauthorized, Outcome<Any>().also { QOSI.appAuthenticate(h.app, "ann@example.org", "bad", it) }.failure())
        Outcome<Any>().also { QOSI.appAuthenticate(h.app, "ann@example.org", "pw1", it) }.success()
        // Signing in again restores the connected state lost at sign-out.
        assertTrue(QOSI.isConnectedToApp())
        assertEquals("ann@example.org", (Outcome<Any>().also { QOSI.getAuthenticatedAppUser(h.app, it) }.success() as QSAppUser).email)

        // password reset: known e-mail accepted, unknown one notFound
        Outcome<Any?>().also { QOSI.resetPassword(h.app, "ann@example.org", "https://app.example/reset", it) }.success()
        assertEquals(QSApiError.notFound, Outcome<Any?>().also { QOSI.resetPassword(h.app, "who@example.org", null, it) }.failure())
    }

    /** A finished cycle of download, upload and web tests of scenario 1, stored as a run stores it; returns its id. */
    private fun storeCycle(date: Long): Int {
        val db = QSDatabaseHelper.getInstance(h.app)
        // All inserts run on the worker thread, and the block's last value, the cycle id, comes
        // back through io.
        return io {
            // insert returns the row id as Long, narrowed to Int for the callers.
            val id = db.qsCycleDao().insert(QSCycle().apply { scriptDate = Date(date); scenarioId = 1 }).toInt()
            // Three tests, each lasting 1000 ms from the cycle's date, with traffic of 2_500_000,
            // 625_000 and 50_000 bytes.
            for ((action, traffic) in listOf(QSActionType.download to 2_500_000L, QSActionType.uploadGenerated to 625_000L, QSActionType.web to 50_000L)) {
                db.qsTestDao().insert(QSTest().apply {
                    // Each test points at the new cycle through idCycle, the Long form of its id.
                    idCycle = id.toLong(); this.action = action; status = QSTestStatus.ok
                    startDate = Date(date); endDate = Date(date + 1_000); totalDuration = 1_000; testTraffic = traffic
                })
            }
            id
        }
    }

    /** Idles the main looper until the condition holds. */
    private fun awaitMain(what: String, condition: () -> Boolean) {
        // 20 seconds in all before the test fails.
        val end = System.currentTimeMillis() + 20_000
        // The condition is checked before any idle, so a state already reached returns at once.
        while (!condition()) {
            assertTrue("$what: not in time", System.currentTimeMillis() < end)
            Thread.sleep(10)
            // Runs whatever the background work has posted to the main looper, where the answers
            // arrive.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun incidentTicketCycleUploadAndScore() {
        authenticate().success()

        // the ticket: stored locally, sent, its back-end id kept
        fun send(comment: String) = Outcome<Int>().also { QOSI.sendIncidentTicket(QSIncidentTicket(dateTime = Date(), userComment = comment), it) }.success()
        // The stub numbers tickets from 1, so the three sends give 1, 2 and 3.
        assertEquals(1, send("no network"))
        assertEquals(1, QOSI.getCurrentIncidentTicketDistantId())
        // Reads the body stored for the i-th ticket from the stub's snapshot.
        fun ticket(i: Int) = h.backend.snapshot().getAsJsonArray("tickets")[i].asJsonObject["ticket"].asJsonObject
        assertTrue(ticket(0).toString().contains("no network"))

        // not linked: the ticket stays without a cycle flag
        QOSI.setCycleIsLinkedWithLastIncidentTicket(false)
        assertEquals(2, send("slow"))
        // With linking off, the first ticket's stored body carries no id_QSCycle.
        assertFalse(ticket(0).has("id_QSCycle"))
        // a ticket sent while the update of the one before is in flight gets its own answer, and is marked sent
        QOSI.setCycleIsLinkedWithLastIncidentTicket(true)
        // Polls up to 500 times at 10 ms, about 5 s, for the second ticket's body to gain
        // id_QSCycle.
        for (i in 1..500) if (!ticket(1).has("id_QSCycle")) Thread.sleep(10) // the update's answer waits on the main thread
        val ticketId = send("no signal")
        assertEquals(3, ticketId)
        // Reads all tickets on the worker thread at each check and waits until every one is marked
        // sent.
        awaitMain("tickets marked sent") { io { QSDatabaseHelper.getInstance(h.app).qsIncidentTicketDao().getAllIncidentTickets() }.all { it.sent } }

        // a run's cycle linked with the ticket, then uploaded: the back end links its cycle with the ticket
        val cycleId = storeCycle(System.currentTimeMillis())
        // Links the stored cycle with the current ticket, the one sent last.
        QOSI.addIdCycleToCurrentIncidentTicket(cycleId)
        QOSI.setCycleIsLinkedWithLastIncidentTicket(true)
        // The one stored cycle is the only data waiting to be sent.
        assertEquals(1, QOSI.sizeOfDataToSend)
        // Only the start of the upload is checked here; its effects on the stub are awaited below.
        assertTrue(QSDataCollector.sendCyclesToServer(true))
        awaitMain("cycle uploaded") { h.backend.snapshot().getAsJsonArray("cycles").size() == 1 }
        // The back end's cycle carries the id of the ticket sent last.
        awaitMain("ticket linked") { h.backend.snapshot().getAsJsonArray("cycles")[0].asJsonObject["ticket"].let { it != null && !it.isJsonNull && it.asInt == ticketId } }
        // Drops to zero once the upload's answer has marked the cycle sent.
        awaitMain("cycle marked sent") { QOSI.sizeOfDataToSend == 0 }

        // the score of the uploaded cycle; an unknown cycle has none
        val distantCycleId = h.backend.snapshot().getAsJsonArray("cycles")[0].asJsonObject["id"].asLong
        val score = Outcome<QSScoreApi>().also { QOSI.getScore(distantCycleId.toString(), it) }.success()
        assertEquals(distantCycleId, score.cycleId)
        assertTrue(score.values.containsKey("web"))
        // 999 matches no cycle on the stub.
        assertEquals(QSApiError.notFound, Outcome<QSScoreApi>().also { QOSI.getScore("999", it) }.failure())
    }

    @Test
    fun aTicketNotYetOnTheBackEndIsSentWithTheServerIdOfItsLinkedCycle() {
        authenticate().success()
        val db = QSDatabaseHelper.getInstance(h.app)
        io { db.qsCycleDao().insert(QSCycle()) } // no test: deleted, not uploaded, so local and server ids differ
        // The ticket is stored locally and made current, but has no distant id yet.
        QOSI.setCurrentIncidentTicketId(io { db.qsIncidentTicketDao().insert(QSIncidentTicket(dateTime = Date(), userComment = "offline")).toInt() })
        QOSI.removeCurrentIncidentTicketDistantId()
        // The linked cycle is the second local row, while only it reaches the back end.
        QOSI.addIdCycleToCurrentIncidentTicket(storeCycle(System.currentTimeMillis()))
        QOSI.setCycleIsLinkedWithLastIncidentTicket(true)
        assertTrue(QSDataCollector.sendCyclesToServer(true))
        // Exactly one cycle reaches the stub, and its ticket field is set.
        awaitMain("ticket linked") { h.backend.snapshot().getAsJsonArray("cycles").singleOrNull()?.asJsonObject?.get("ticket")?.let { !it.isJsonNull } == true }
        // The ticket sent along with the upload ends up marked sent locally.
        awaitMain("ticket marked sent") { io { db.qsIncidentTicketDao().getAllIncidentTickets() }.all { it.sent } }
    }

    @Test
    fun appUserCallsAnswerWhenTheBackEndCannotBeReached() {
        authenticate().success()
        // A base URL on port 1 of the loopback address. Both calls below answer serverError.
        QOSI.customApiBaseUrl = "http://127.0.0.1:1/"
        assertEquals(QSApiError.serverError, Outcome<Any?>().also { QOSI.disconnectFromApp(h.app, it) }.failure())
        assertEquals(QSApiError.serverError, Outcome<Any?>().also { QOSI.resetPassword(h.app, "ann@example.org", null, it) }.failure())
    }

    @Test
    fun historyQueries() {
        // the history shows the cycles of the scenarios held locally
        authenticate().success()
        // storeCycle uses scenario 1, which must be held locally before its cycles show.
        Outcome<ArrayList<QSScenario>>().also { QOSI.downloadScenarios(completion(it)) }.success()
        // Stored out of date order, so the sorts really reorder the cycles.
        val dates = listOf(3_000L, 1_000L, 2_000L)
        val ids = dates.map { storeCycle(it) }
        // Local ids ordered by date: the cycle at 1_000 first, then 2_000, then 3_000.
        val byDate = ids.zip(dates).sortedBy { it.second }.map { it.first }

        val ascending = QSDataCollector.getCycles(QSDataCollector.QSCycleSort.date, QSDataCollector.QSCycleOrder.ascending, true)
        assertEquals(byDate, ascending.map { it.id })
        // Each cycle comes back with its three tests.
        assertEquals(3, ascending[0].tests!!.size)
        // The default sort and order give the reverse, newest first.
        assertEquals(byDate.reversed(), QSDataCollector.getCycles(QSDataCollector.defaultSort, QSDataCollector.defaultOrder, false).map { it.id })
        // The last cycle is the newest by date, the one at 3_000, which was the first stored.
        assertEquals(byDate.last(), QSDataCollector.getLastCycle()!!.id)
        // Both size queries count the three cycles.
        assertEquals(3, QOSI.historyDatabaseSize)
        assertEquals(3, QSDataCollector.getHistoryDatabaseSize(h.app))
    }
}
