package melnenix.TestModule.Engine

import android.location.Location
import android.net.NetworkInfo
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import melnenix.Database.room.Entities.QSCycle
import melnenix.Database.room.Entities.QSScenario
import melnenix.Database.room.Entities.QSServer
import melnenix.Database.room.Entities.QSSwitchable
import melnenix.Database.room.Entities.QSTest
import melnenix.Database.room.Entities.QSTrace
import melnenix.Database.room.QSDatabase
import melnenix.Database.room.QSDatabaseHelper
import melnenix.QOSI
import melnenix.SystemMetrics.QSSystemMetricsManager
import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Model.Exceptions.QSTestError
import melnenix.TestModule.Model.QSAction
import melnenix.TestModule.Model.QSIPGeoloc
import melnenix.TestModule.Model.QSLocationPlace
import melnenix.TestModule.Model.QSNetworkFamily
import melnenix.TestModule.Model.QSNetworkTechno
import melnenix.TestModule.Model.QSTestMetrics
import melnenix.TestModule.Model.QSTestStatus
import melnenix.TestModule.Model.QSUserObservations
import melnenix.Webservices.AccessToken

/**
 * Records a scenario run in the database for QSScenarioRunner: one QSCycle per loop of the scenario
 * (startNewCycle, with the device, Wi-Fi, cellular, network and user properties, the server, the
 * scenario's objectId and the token), one QSTest per traced action (startTracingTest, then
 * finishTracingTest with its status, action, results and dates), QSTrace samples while a test runs
 * (trace, at the runner's trace rate, plus named events), and at the end of the loop (finishCycle)
 * the reverse geocoding of the tests' position and the IP geolocation of the cycle when the
 * scenario's configuration asks for them. abort closes a stopped run.
 *
 * The system metrics are read on the caller's thread when a call is made; the database work runs in
 * call order on one worker thread shared by the tracers (Room refuses the main thread). finishTracingTest waits for its
 * write and answers its handler before it returns (the runner waits for that answer);
 * finishCycle calls back on the caller's looper once geocoding is done or has given up.
 */
class QSTracer(private val reverseGeocoding: Boolean, private val ipGeocoding: Boolean) {

    /** False once a test's measuring is over: periodic samples are dropped, named events still kept. */
    @Volatile var tracing: Boolean = false

    private val executor: ExecutorService get() = WORKER

    // Touched on the worker thread only.
    private var cycle: QSCycle? = null
    private var test: QSTest? = null

    // region Cycle
    /** Opens a new cycle (stored at once) for this loop of the scenario on this server. */
    fun startNewCycle(scenario: QSScenario, observations: QSUserObservations?, server: QSServer) {
        val newCycle = QSCycle()
        newCycle.scriptDate = Date()
        newCycle.serverId = server.id
        newCycle.scenarioId = scenario.objectId
        newCycle.token = token()
        newCycle.setUserObservationsProperties(observations)
        metricsManager()?.let { m ->
            safely("device") { m.qsDeviceData?.let { newCycle.setDeviceProperties(it) } }
            safely("wifi") { m.qsWifiData?.let { newCycle.setWifiProperties(it) } }
            safely("cellular") { m.qsCellularData?.let { newCycle.setCellularProperties(it) } }
            safely("network") { m.qsNetworkData?.let { newCycle.setNetworkProperties(it) } }
        }
        tracing = false
        onWorker("startNewCycle") { db ->
            test = null
            newCycle.id = db.qsCycleDao().insert(newCycle).toInt()
            cycle = newCycle
            QOSI.addIdCycleToCurrentIncidentTicket(newCycle.id)
        }
    }

    /**
     * Ends the cycle: the tests of the cycle are loaded into it, their position reverse-geocoded and
     * the cycle's IP geolocation stored on them when the configuration asks; then [then] runs on the
     * caller's looper (each step gives up after a while rather than hold the run).
     */
    fun finishCycle(then: () -> Unit) {
        tracing = false
        val callback = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        val closing = executor.submit(Callable<QSCycle?> {
            val c = cycle
            test = null
            cycle = null
            if (c != null) database()?.let { c.tests = it.qsTestDao().getAllTestsFromIdCycle(c.id) }
            c
        })
        Thread({
            try {
                val c = closing.get(WAIT_SECONDS, TimeUnit.SECONDS)
                if (c != null) {
                    if (reverseGeocoding) reverseGeocode(c)
                    if (ipGeocoding) ipGeolocate(c)
                }
            } catch (e: Exception) {
                Log.e(TAG, "finishCycle: ${e.message}")
            }
            callback.post { then() }
        }, "qosi-tracer-finish").apply { isDaemon = true }.start()
    }

    /**
     * Stops the run: with [save], the test that was running is kept, ended now with an unspecified
     * status ("aborted"); without, it is deleted. A cycle of [scenario] that measured nothing (no
     * test ended with its action) is deleted, with that test.
     */
    fun abort(save: Boolean, scenario: QSScenario) {
        tracing = false
        onWorker("abort") { db ->
            val t = test
            val c = cycle?.takeIf { it.scenarioId == scenario.objectId }
            val measuredNothing = c != null && db.qsTestDao().getAllTestsFromIdCycle(c.id).none { it.action != null }
            if (t?.id != null) {
                if (save && !measuredNothing) {
                    t.endDate = Date()
                    t.status = QSTestStatus.unspecified
                    t.comment = t.comment ?: "aborted"
                    db.qsTestDao().update(t)
                } else {
                    db.qsTestDao().deleteQSTest(t.id)
                }
            }
            if (measuredNothing) db.qsCycleDao().deleteQSCycleWithId(c!!.id)
            test = null
            cycle = null
        }
    }
    // endregion

    // region Tests
    /** Opens the test of the action about to run (stored at once, with the radio, location and Wi-Fi snapshot). */
    fun startTracingTest() {
        val newTest = QSTest()
        newTest.startDate = Date()
        fillTest(newTest)
        tracing = true
        onWorker("startTracingTest") { db ->
            val c = cycle ?: return@onWorker
            newTest.idCycle = c.id.toLong()
            newTest.id = db.qsTestDao().insert(newTest)
            test = newTest
        }
    }

    /**
     * Ends the current test with its results: status, action, metrics (QSTest.setMetrics, and the
     * start and end dates), error. Answers the handler (onSuccess with the stored QSTest, or onError)
     * before returning.
     */
    fun finishTracingTest(status: QSTestStatus, action: QSAction, metrics: QSTestMetrics, error: QSTestError?, completionHandler: ICompletionHandler<Any?>) {
        tracing = false
        val end = Date()
        val saving = executor.submit(Callable<QSTest?> {
            val db = database() ?: return@Callable null
            val c = cycle ?: return@Callable null
            val t = test ?: QSTest().also {
                // no startTracingTest for this action: stored now
                fillTest(it)
                it.idCycle = c.id.toLong()
            }
            t.setMetrics(metrics)
            t.startDate = metrics.startDate
            t.endDate = if (metrics.endTimeInMillis > 0) Date(metrics.endTimeInMillis) else end
            t.status = status
            t.action = action.type
            t.url = action.resource
            t.actionConfigId = action.objectId
            if (t.comment == null && error != null) t.comment = error.name
            if (t.id == null) t.id = db.qsTestDao().insert(t) else db.qsTestDao().update(t)
            test = null
            t
        })
        val saved = try {
            saving.get(WAIT_SECONDS, TimeUnit.SECONDS)
        } catch (e: Exception) {
            Log.e(TAG, "finishTracingTest: ${e.message}")
            completionHandler.onError(QSTestError.unknownError, "the test could not be stored: ${e.message}", null)
            return
        }
        if (saved == null) completionHandler.onError(QSTestError.notFound, "no cycle to store the test in", null)
        else completionHandler.onSuccess(saved)
    }
    // endregion

    // region Traces
    fun trace(dataTransfered: Long, event: String, index: Int) {
        trace(dataTransfered, event, index, null, null)
    }

    /**
     * A sample of the current test: date, event (empty for the periodic ones, FIRST_TIMER_TRACE for
     * the first), index (periodic samples, null for events), bytes of the test so far, the radio,
     * location, network, traffic and Wi-Fi state, and the player's state and quality.
     */
    fun trace(dataTransfered: Long, event: String, index: Int?, streamingState: String?, streamingQuality: String?) {
        if (!tracing && index != null) return
        val sample = QSTrace(date = Date(), eventName = event, tag = index, testTraffic = dataTransfered,
            streamingState = streamingState, streamingQuality = streamingQuality)
        fillTrace(sample)
        onWorker("trace") { db ->
            val t = test ?: return@onWorker
            sample.idTest = t.id
            db.qsTraceDao().insert(sample)
            sample.networkType?.let { t.addTechno(it) }
        }
    }
    // endregion

    // region Geocoding
    /** The place of the first located test, written on every test of the cycle that has none. */
    private fun reverseGeocode(c: QSCycle) {
        val located = c.tests?.firstOrNull { it.locationLatitude != null && it.locationLongitude != null } ?: return
        val manager = metricsManager() ?: return
        val location = Location("").apply {
            latitude = located.locationLatitude!!
            longitude = located.locationLongitude!!
        }
        val p = awaitAnswer<QSLocationPlace>("reverse geocoding") { manager.geocode(location, it) } ?: return
        executor.submit(Callable {
            val db = database() ?: return@Callable
            for (t in db.qsTestDao().getAllTestsFromIdCycle(c.id)) {
                t.locationCity = t.locationCity ?: p.city
                t.locationCountry = t.locationCountry ?: p.country
                t.locationCountryCode = t.locationCountryCode ?: p.countryCode
                t.locationPostalCode = t.locationPostalCode ?: p.postalCode
                t.locationState = t.locationState ?: p.state
                t.locationCounty = t.locationCounty ?: p.county
                db.qsTestDao().update(t)
            }
        }).get(WAIT_SECONDS, TimeUnit.SECONDS)
    }

    /** The back end's geolocation of the device's IP, stored on the tests of the cycle (QSCycle.setIpGeoloc). */
    private fun ipGeolocate(c: QSCycle) {
        awaitAnswer<QSIPGeoloc>("IP geolocation") { QOSI.requestIpGeoloc(it) }?.let { c.setIpGeoloc(it) }
    }

    /** Starts a request with a completion handler and waits for its answer: null on an error, a throw or no answer in time. */
    private fun <T> awaitAnswer(what: String, request: (ICompletionHandler<T>) -> Unit): T? {
        val latch = CountDownLatch(1)
        var answer: T? = null
        try {
            request(object : ICompletionHandler<T> {
                override fun onSuccess(data: T?) {
                    answer = data
                    latch.countDown()
                }

                override fun onError(error: QSTestError?, message: String?, data: Any?) {
                    Log.w(TAG, "$what: $error $message")
                    latch.countDown()
                }
            })
        } catch (e: Exception) {
            Log.w(TAG, "$what: ${e.message}")
            return null
        }
        latch.await(WAIT_SECONDS, TimeUnit.SECONDS)
        return answer
    }
    // endregion

    // region Snapshots of the system metrics
    private fun fillTest(t: QSTest) {
        val m = metricsManager() ?: return
        safely("location") {
            m.qsgpsData?.let { g ->
                t.locationEnabled = g.isGpsEnabled
                if (g.latitude != 0.0 || g.longitude != 0.0) {
                    t.locationLatitude = g.latitude
                    t.locationLongitude = g.longitude
                }
                t.locationBestAccuracy = g.accuracy
                t.locationWorstAccuracy = g.accuracy
                t.locationAvgSpeed = g.speed
            }
        }
        safely("wifi") {
            m.qsWifiData?.let { w ->
                t.wifiEnabled = w.wifiEnabled == true
                t.wifiRssi = w.wifiRssi as? Int
                (w.wifiSsid as? String)?.let { t.wifiSSID = QSSwitchable(it) }
                (w.wifiBSSID as? String)?.let { t.wifiBSSID = QSSwitchable(it) }
                t.wifiDeviceMac = w.wifiMacAdress as? String
            }
        }
        safely("network") {
            m.qsNetworkData?.let { n ->
                (n.type as? QSNetworkFamily)?.let { t.addTechno(it) }
                t.isRoaming = n.networkIsRoaming
            }
        }
        safely("cellular") {
            m.qsCellularData?.cellInfos?.let { ci ->
                ci.qsCellSignalStrength?.let { s ->
                    t.cellularLteRsrp = s.lteRsrp as? Int
                    t.cellularLteRsrq = s.lteRsrq as? Int
                    t.cellularLteRssnr = s.lteRssnr as? Int
                    t.cellularLteCqi = s.lteCqi as? Int
                    t.cellularLteDbm = s.lteDbm as? Int
                    t.cellularLteAsu = s.lteAsuLevel as? Int
                    t.cellularLteLevel = s.lteLevel as? Int
                    t.cellularNrDbm = s.nrDbm as? Int
                    t.cellularNrLevel = s.nrLevel as? Int
                    t.cellularNrAsu = s.nrAsuLevel as? Int
                    t.cellularNrCsiRsrp = s.nrCsiRsrp as? Int
                    t.cellularNrCsiRsrq = s.nrCsiRsrq as? Int
                    t.cellularNrCsiSinr = s.nrCsiSinr as? Int
                    t.cellularNrSsRsrp = s.nrSsRsrp as? Int
                    t.cellularGsmDbm = s.gsmDbm as? Int
                    t.cellularGsmAsu = s.gsmAsuLevel as? Int
                    t.cellularGsmLevel = s.gsmLevel as? Int
                }
                ci.qsCellIdentity?.let { id ->
                    t.cellularCid = (id.cid ?: id.ci) as? Int
                    t.cellularLac = (id.lac ?: id.tac) as? Int
                    t.cellularPci = id.pci as? Int
                    t.cellularArfcn = (id.earfcn ?: id.arfcn ?: id.uarfcn) as? Int
                }
            }
        }
        safely("device") { m.qsDeviceData?.let { t.batteryLevel = it.batteryLevel } }
    }

    private fun fillTrace(s: QSTrace) {
        val m = metricsManager() ?: return
        safely("location") {
            m.qsgpsData?.let { g ->
                s.locationGpsEnabled = g.isGpsEnabled
                if (g.latitude != 0.0 || g.longitude != 0.0) {
                    s.locationLatitude = g.latitude
                    s.locationLongitude = g.longitude
                }
                s.locationSpeed = g.speed
                s.locationAccuracy = g.accuracy
                s.locationProvider = g.provider
            }
        }
        safely("network") {
            m.qsNetworkData?.let { n ->
                s.networkType = n.type as? QSNetworkFamily
                s.networkTypeEnum = s.networkType?.value
                s.networkTechno = n.techno as? QSNetworkTechno
                s.networkTechnoEnum = s.networkTechno?.value
                s.networkIsConnected = n.connected
                s.networkIsAvailable = n.available
                s.networkIsRoaming = n.networkIsRoaming
                s.networkState = n.networkInfoState as? NetworkInfo.State
                s.networkInternalIP = n.internalIp as? String
            }
        }
        safely("traffic") {
            m.qsTrafficsData?.let { tr ->
                s.networkGlobalDLTraffic = tr.cellularDownloadTraffic + tr.wifiDownloadTraffic
                s.networkGlobalULTraffic = tr.cellularUploadTraffic + tr.wifiUploadTraffic
            }
        }
        safely("wifi") {
            m.qsWifiData?.let { w ->
                s.wifiEnabled = w.wifiEnabled == true
                s.wifiRssi = w.wifiRssi as? Int
                s.wifiSSID = w.wifiSsid as? String
                s.wifiBSSID = w.wifiBSSID as? String
                s.wifiDeviceMac = w.wifiMacAdress as? String
            }
        }
        safely("cellular") {
            m.qsCellularData?.cellInfos?.let { ci ->
                ci.qsCellSignalStrength?.let { c ->
                    s.lteRsrp = c.lteRsrp as? Int
                    s.lteRsrq = c.lteRsrq as? Int
                    s.lteRssnr = c.lteRssnr as? Int
                    s.lteCqi = c.lteCqi as? Int
                    s.lteDbm = c.lteDbm as? Int
                    s.lteAsu = c.lteAsuLevel as? Int
                    s.lteLevel = c.lteLevel as? Int
                    s.nrDbm = c.nrDbm as? Int
                    s.nrLevel = c.nrLevel as? Int
                    s.nrAsu = c.nrAsuLevel as? Int
                    s.nrCsiRsrp = c.nrCsiRsrp as? Int
                    s.nrCsiRsrq = c.nrCsiRsrq as? Int
                    s.nrCsiSinr = c.nrCsiSinr as? Int
                    s.nrSsRsrp = c.nrSsRsrp as? Int
                    s.gsmDbm = c.gsmDbm as? Int
                    s.gsmAsu = c.gsmAsuLevel as? Int
                    s.gsmLevel = c.gsmLevel as? Int
                    s.gsmBitErrorRate = c.gsmBitErrorRate as? Int
                    s.cdmaDbm = c.cdmaDbm as? Int
                    s.cdmaEcio = c.cdmaEcio as? Int
                    s.evdoDbm = c.evdoDbm as? Int
                    s.evdoEcio = c.evdoEcio as? Int
                    s.evdoSnr = c.evdoSnr as? Int
                }
                ci.qsCellIdentity?.let { id ->
                    s.cellularCid = (id.cid ?: id.ci) as? Int
                    s.cellularLac = (id.lac ?: id.tac) as? Int
                    s.pci = id.pci as? Int
                    s.arfcn = (id.earfcn ?: id.arfcn ?: id.uarfcn) as? Int
                    s.bands = id.bands
                    s.bandWidth = id.bandWidth as? Int
                }
            }
        }
    }
    // endregion

    // region Utils
    private fun onWorker(what: String, block: (QSDatabase) -> Unit) {
        executor.execute {
            try {
                val db = database()
                if (db == null) Log.e(TAG, "$what: no database (QOSI not initialized)") else block(db)
            } catch (e: Exception) {
                Log.e(TAG, "$what: ${e.message}", e)
            }
        }
    }

    private fun database(): QSDatabase? {
        val context = QOSI.applicationContext ?: QSSystemMetricsManager.getContext() ?: return null
        return QSDatabaseHelper.getInstance(context)
    }

    private fun metricsManager(): QSSystemMetricsManager? =
        try { QSSystemMetricsManager.getInstance() } catch (e: Exception) { null }

    private fun token(): String? = AccessToken.getAccessToken(QOSI.applicationContext) ?: QOSI.authToken

    /** A reading the platform could not give (missing permission, QSGenericError value...) leaves its fields empty. */
    private inline fun safely(what: String, block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            Log.d(TAG, "no $what values: ${e.message}")
        }
    }
    // endregion

    companion object {
        /** Event name of the first periodic sample of a test. */
        const val FIRST_TIMER_TRACE = "firstTimerTrace"
        private const val TAG = "QSTracer"
        /** Longest wait for a database write or a geocoding answer, in seconds. */
        private const val WAIT_SECONDS = 15L

        /** The one thread of the database work of every tracer, in call order. */
        private val WORKER: ExecutorService = Executors.newSingleThreadExecutor { r ->
            Thread(r, "qosi-tracer").apply { isDaemon = true }
        }
    }
}
