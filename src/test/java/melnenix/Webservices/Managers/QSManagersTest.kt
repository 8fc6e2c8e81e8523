/*
 * Drives QSServerManager, QSScenarioManager and QSBenchmarkManager against the in-process stub
 * back end, checking what each download returns through its Outcome and what is then read back
 * from the Room database. Before each test a fresh harness points the SDK's base URL,
 * authenticator and application context at the stub and stores a device token. After each test the
 * harness is stopped and the database singleton closed, so the next test opens its own. Outcome's
 * success() and failure() wait for the SDK's callback and fail the test on the wrong kind of
 * answer.
 */
package melnenix.Webservices.Managers

import melnenix.Benchmark.QSBenchmarkLevel
import melnenix.Benchmark.QSBenchmarkPerformance
import melnenix.Benchmark.QSBenchmarkRelativePerfScore
import melnenix.Benchmark.RequestScope
import melnenix.Database.room.Entities.QSCycle
import melnenix.Database.room.Entities.QSScenario
import melnenix.Database.room.Entities.QSServer
import melnenix.Database.room.QSDatabaseHelper
import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfigurationDownload
import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfigurationPing
import melnenix.TestModule.Model.QSActionType
import melnenix.TestModule.Model.QSLaunchMode
import melnenix.TestModule.Model.QSNetworkFamily
import melnenix.TestModule.Model.QSScenarioType
import melnenix.TestModule.Model.QSServerChoicePolicy
import melnenix.Webservices.APIServices.QSAuthenticationApiService
import melnenix.Webservices.APIServices.QSCollectorApiService
import melnenix.Webservices.AccessToken
import melnenix.Webservices.ApiResponse.ApiResponse
import melnenix.Webservices.ApiResponse.CycleApiResponseDeserialiser
import melnenix.Webservices.Outcome
import melnenix.Webservices.QSApiError
import melnenix.Webservices.QSBackendAPIAuth
import melnenix.Webservices.QSTestConfiguration
import melnenix.Webservices.ServiceGenerator
import melnenix.Webservices.StubBackendHarness
import melnenix.Webservices.APP_KEY
import com.google.gson.JsonObject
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
import org.robolectric.annotation.Config

/** The managers against the stub back end: downloads stored in the Room database and read back through their local-storage calls. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class QSManagersTest {

    /**
     * Rebuilt before every test; the ids and names asserted below follow the stub back end's data
     * file.
     */
    private lateinit var h: StubBackendHarness

    @Before
    fun start() {
        h = StubBackendHarness()
        // Stores a device token so the manager calls below are authenticated; later steps replace
        // it to change what the back end returns.
        h.authenticate()
    }

    @After
    fun stop() {
        h.stop()
        // Closes the shared database instance so the next test does not reuse this one.
        QSDatabaseHelper.closeInstance()
    }

    @Test
    fun serversAreDownloadedStoredAndChosenByPolicy() {
        val servers = QSServerManager.newInstance()
        val fr = Outcome<ArrayList<QSServer>>()
        servers.getAvailableServers("FR", fr)
        // FR gives only server 1; success() waits for the callback and fails the test if the
        // download errored.
        assertEquals(listOf(1L), fr.success().map { it.id })
        assertEquals(h.backend.speedUrl(), fr.data!![0].url.toString())
        assertTrue(fr.data!![0].video)

        // a second country replaces the stored list
        val all = Outcome<ArrayList<QSServer>>()
        servers.getAvailableServers("DE", all)
        assertEquals(listOf(2L), all.success().map { it.id })
        assertEquals(listOf(2L), servers.serversFromLocalStorage.map { it.id })
        assertEquals("Local speed server (second country)", servers.getServerFromLocalStorage(2).name)
        // Server 1 is gone from the database after the DE download, so the lookup by id returns
        // null.
        assertNull(servers.getServerFromLocalStorage(1))

        // the run configuration picks among them
        val both = Outcome<ArrayList<QSServer>>()
        servers.getAvailableServers("XX", both) // no server there: every server
        assertEquals(listOf(1L, 2L), both.success().map { it.id })
        // The configuration is fed the stored list, which at this point holds servers 1 and 2.
        val configuration = QSTestConfiguration(h.app)
        configuration.setServers(servers.serversFromLocalStorage)
        configuration.serverChoicePolicy = QSServerChoicePolicy.none
        // With the none policy both the plain and the video choice yield server 1, the first of
        // the list.
        assertEquals(1L, configuration.chooseServer().id)
        assertEquals(1L, configuration.chooseVideoServer().id)
        configuration.serverChoicePolicy = QSServerChoicePolicy.random
        // random may pick either server, so only membership is checked.
        assertTrue(configuration.chooseServer().id in listOf(1L, 2L))

        // refused: a wrong secret, then no token
        ServiceGenerator.authenticator = QSBackendAPIAuth(APP_KEY, "wrong", h.app)
        val refused = Outcome<ArrayList<QSServer>>()
        servers.getAvailableServers("FR", refused)
        assertEquals(QSApiError.unauthorized, refused.failure())
        // Size stays 2: a refused download leaves the list stored by the previous success.
        assertEquals(2, servers.serversFromLocalStorage.size) // the stored list is kept
    }

    @Test
    fun scenariosAreDownloadedStoredWholeAndReadBack() {
        val manager = QSScenarioManager.newInstance()
        val download = Outcome<ArrayList<QSScenario>>()
        manager.getAvailableScenarios(download)
        // With the device token alone, scenarios 1 and 2 are downloaded.
        assertEquals(listOf(1L, 2L), download.success().map { it.objectId })

        // read back from the database: actions with their configurations, timeout groups, configuration
        val full = manager.getScenarioFromLocalStorage(1)!!
        assertEquals("Full test", full.name)
        assertEquals(QSScenarioType.FULLTEST, full.type)
        assertEquals(listOf(QSActionType.latency, QSActionType.download, QSActionType.wait, QSActionType.uploadGenerated,
            QSActionType.web, QSActionType.streaming), full.actions.map { it.type })
        // The second action, the download, carries two configurations, and the first of them, 121,
        // is its default.
        val download2 = full.actions[1]
        assertEquals(listOf(121L, 122L), download2.configurations.map { it.objectId })
        assertEquals(121L, download2.defaultConfiguration.objectId)
        // Asking for the Wi-Fi family picks configuration 122; a 4G request gets a configuration
        // whose file extension is .bin.
        val wifi = download2.bestConfiguration(QSNetworkFamily.wifiFamily)
        assertEquals(122L, wifi.objectId)
        assertEquals("20MB", (wifi.extra as QSExtraConfigurationDownload).filename)
        assertEquals(".bin", (download2.bestConfiguration(QSNetworkFamily._4GFamily).extra as QSExtraConfigurationDownload).fileExtension)
        assertEquals(10, (full.actions[0].defaultConfiguration.extra as QSExtraConfigurationPing).count)
        assertEquals(15L, download2.defaultConfiguration.timeout)
        assertEquals(2L, full.actions[2].defaultConfiguration.waitDuration)
        assertEquals(h.backend.speedUrl() + "/web/index.html", full.actions[4].resource)
        assertEquals(1, full.timeoutGroups.size)
        // One timeout group with from 1, length 3 and timeout 40; getTimeoutGroups with 1 returns
        // one group.
        assertEquals(listOf(1, 3, 40), full.timeoutGroups[0].let { listOf(it.from, it.length, it.timeout) })
        assertEquals(1, full.getTimeoutGroups(1).size)
        val conf = full.configuration
        assertEquals(QSLaunchMode.normal, conf.getLaunchMode())
        assertTrue(conf.ipGeocoding)
        assertFalse(conf.askUserInput)
        assertEquals(1, conf.getKeyValues()["loopCount"])
        assertEquals(QSScenarioType.SPEEDTEST, manager.getScenariosByType(QSScenarioType.SPEEDTEST)[0].type)
        // Scenario 3 is not downloaded with the device token alone, so it is absent here.
        assertNull(manager.getScenarioFromLocalStorage(3))

        // signed in to the portal team, a new download adds its scenario; each scenario stands once
        val portal = h.service<QSAuthenticationApiService>("portal/authenticate").portalAuthenticate("field-team", "field-team-secret").execute()
        // Replaces the device token with the portal one, which makes the next download include
        // scenario 3.
        AccessToken.setToken(h.app, ((portal.body() as ApiResponse).data as JsonObject)["token"].asString)
        val again = Outcome<ArrayList<QSScenario>>()
        manager.getAvailableScenarios(again)
        assertEquals(listOf(1L, 2L, 3L), again.success().map { it.objectId })
        assertEquals(listOf(1L, 2L, 3L), manager.activeScenariosFromLocalStorage.map { it.objectId })
        assertEquals(3, manager.scenariosFromLocalStorage.size)
        val team = manager.getScenarioFromLocalStorage(3)!!
        // The team scenario has its own configuration values, loop count 3 and batch size 20,
        // unlike scenario 1's loop count 1.
        assertEquals(3, team.configuration.loopCount)
        assertEquals(20, team.configuration.monitoringBatchSize)
        // The id returned by this download equals the stored row's id, so the returned objects
        // match what was written.
        assertEquals(again.data!![2].id, team.id) // the row this download stored

        // portal sign-out deactivates them all; an erasing download keeps only what it brings
        manager.desactiveAllScenariosFromDatabase()
        // Deactivation keeps the rows: the active list is empty while the lookup by type still
        // finds them.
        assertTrue(manager.activeScenariosFromLocalStorage.isEmpty())
        assertEquals(QSScenarioType.SPEEDTEST, manager.getScenariosByType(QSScenarioType.SPEEDTEST)[0].type)
        val erased = Outcome<ArrayList<QSScenario>>()
        // true asks for an erasing download; the portal token is still stored, so the same three
        // scenarios come back and the count stays 3.
        manager.getAvailableScenarios(erased, true)
        // Only waited on so the download has finished; its result is checked through local storage
        // below.
        erased.success()
        assertEquals(3, manager.scenariosFromLocalStorage.size)
        // Scenario 1 is stored whole again after the erase, with all six actions.
        assertEquals(6, manager.getScenarioFromLocalStorage(1)!!.actions.size)

        // refused: the download fails with the back end's error; the stored scenarios stay
        AccessToken.setToken(h.app, "revoked")
        val refused = Outcome<ArrayList<QSScenario>>()
        manager.getAvailableScenarios(refused, true)
        assertEquals(QSApiError.unauthorized, refused.failure())
        // All three scenarios are still active, so the failed erasing download erased nothing.
        assertEquals(3, manager.activeScenariosFromLocalStorage.size)
    }

    @Test
    fun benchmarkComparesACycleWithTheStoredOnes() {
        // The same collector service the web-service tests use, here only to seed stored cycles
        // for the benchmark.
        val collector = h.service<QSCollectorApiService>("cycle", CycleApiResponseDeserialiser::class.java)
        // Three stored cycles with download bitrates 10000, 20000 and 30000; their mean and median
        // are both 20000.
        for (dl in listOf(10000, 20000, 30000)) {
            collector.sendCycles(cycle(dl)).execute()
        }
        // A local cycle for scenario 1 in country fr, like the uploaded ones, is the reference for
        // every benchmark request.
        val cycle = QSCycle()
        cycle.scenarioId = 1
        cycle.simIsoCountryCode = "fr"
        val benchmark = QSBenchmarkManager.newInstance()

        val levels = Outcome<Any>()
        benchmark.getLevels(cycle, RequestScope.country, levels)
        val list = levels.success() as List<*>
        // Ten levels, the first starting at 0, and the last level's download is at least the
        // first's.
        assertEquals(10, list.size)
        assertEquals(0, (list[0] as QSBenchmarkLevel).from)
        assertTrue((list[9] as QSBenchmarkLevel).dl >= (list[0] as QSBenchmarkLevel).dl)

        val performances = Outcome<Any>()
        benchmark.getPerformances(cycle, performances)
        val download = (performances.success() as List<*>).map { it as QSBenchmarkPerformance }.first { it.action == QSActionType.download }
        // 20000 is both the mean and the median of the three uploads, so this does not show which
        // of the two is used.
        assertEquals(20000.0, download.value, 0.001)

        val relative = Outcome<QSBenchmarkRelativePerfScore>()
        // Only two of the measures passed are non-null, and the score lists exactly two protocols,
        // download then latency.
        benchmark.getRelativePerformances(cycle, 40000, null, 20, null, null, null, relative)
        val perf = relative.success()
        assertEquals(listOf(QSActionType.download, QSActionType.latency), perf.protocols.map { it.actiontype })
        // The download entry reaches 100 percent relative to the stored cycles.
        assertEquals(100.0, perf.protocols[0].relativePercent, 0.001)

        // refused: a region scope needs a region, which this cycle has not
        val noRegion = Outcome<Any>()
        benchmark.getLevels(cycle, RequestScope.region, noRegion)
        assertEquals(QSApiError.unknownError, noRegion.failure())
        // The failure carries a message as well as the unknownError kind.
        assertNotNull(noRegion.message)
    }

    /**
     * Builds a minimal cycle upload with the given download bitrate; the other measures are fixed,
     * so the uploads differ only in download.
     */
    private fun cycle(dl: Int) = """{"cycle":{"date":"2024-05-01 10:00:00","server_id":1,"scenario_id":1,
        "tests":[{"action":"download","averageBitrate":$dl},{"action":"uploadGenerated","averageBitrate":5000},
        {"action":"latency","avgTime":40},{"action":"web","elapsedTime":2000}],"sim":{"countryCode":"fr"}}}"""
}
