package melnenix.Monitoring

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.telephony.TelephonyManager
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import melnenix.Database.room.Entities.QSMonitoringLog
import melnenix.Database.room.QSDatabase
import melnenix.Database.room.QSDatabaseHelper
import melnenix.QOSI
import melnenix.SystemMetrics.QSSystemMetricsManager
import melnenix.Webservices.Outcome
import melnenix.Webservices.StubBackendHarness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Stand-alone monitoring: QOSI.startMonitoring arms the alarm, its tick
 * (AlarmReceiverForStandAloneMonitoring) stores a timer log of a new session through
 * QSMonitoringEngine and arms the next tick; QOSI.stopMonitoring cancels it. A session of a
 * duration goes to the stub back end by batches until it expires, and its results come back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class QSStandAloneMonitoringTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var backend: StubBackendHarness

    @Before
    fun setUp() {
        app.deleteDatabase(QSDatabase.DATABASE_NAME)
        backend = StubBackendHarness() // the uploads of stopMonitoring go to it
        QOSI.init(app)
    }

    @After
    fun tearDown() {
        QOSI.monitoringStatusListener = null
        QSDatabaseHelper.closeInstance()
        backend.stop()
    }

    @Test
    fun tickStoresALogOfTheSessionAndArmsTheNextTick() {
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // stopped before its first tick: no session, so none is left available for results
        QOSI.reinitializeMonitoring()
        QOSI.startMonitoring(app)
        QOSI.stopMonitoring(app)
        assertFalse(QOSI.isLastMonitoringSessionAvailable())

        QOSI.startMonitoring(app)
        val first = alarms.peekNextScheduledAlarm()
        assertNotNull("startMonitoring arms the first tick", first)

        val before = System.currentTimeMillis()
        alarms.fireAlarm(first!!)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(QOSI.isMonitoring())
        val db = QSDatabaseHelper.getInstance(app)
        val worker = Executors.newSingleThreadExecutor()
        var logs = emptyList<QSMonitoringLog>()
        val deadline = System.currentTimeMillis() + 10_000
        // the tick runs off the main thread (goAsync)
        while (logs.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            val sessionId = QOSI.getMonitoringSessionId()
            if (sessionId > 0) logs = worker.submit(Callable { db.qsMonitoringLogDao().getMonitoringLogsOfSession(sessionId) }).get()
        }
        val sessionId = QOSI.getMonitoringSessionId()
        assertTrue("a session was created", sessionId > 0)
        assertEquals(1, logs.size)
        assertEquals(QSMonitoringLogType.timer, logs[0].type)
        assertEquals(sessionId, logs[0].idMonitoringSession)
        assertTrue(worker.submit(Callable { db.qsMonitoringSessionDao().getMonitoringCycle(sessionId) }).get().isStandAlone)

        val next = alarms.peekNextScheduledAlarm()
        assertNotNull("the tick arms the next one", next)
        assertTrue(next!!.triggerAtTime >= before + QOSI.getMonitoringRefreshTime()!! * 1000)
        assertEquals(1, alarms.scheduledAlarms.size)

        QOSI.stopMonitoring(app)
        assertNull("stopMonitoring cancels the tick", alarms.peekNextScheduledAlarm())
        worker.shutdown()
    }

    @Test
    fun aSessionOfADurationGoesToTheBackEndByBatchesUntilItExpiresAndItsResultsComeBack() {
        backend.authenticate()
        val heard = mutableListOf<String>()
        QOSI.monitoringStatusListener = object : IQSMonitoringStatusListener {
            override fun onLastSessionDestroyed() { heard.add("destroyed") }
            override fun onMonitoringStarted() { heard.add("started") }
            override fun onMonitoringStopped() { heard.add("stopped") }
            override fun onMonitoringExpired() { heard.add("expired") }
        }
        // the device at a known place, with a SIM of unknown country and name: its metrics manager started with a GPS fix
        for (name in listOf("instance", "context")) {
            QSSystemMetricsManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimOperator("20801")
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val metrics = QSSystemMetricsManager.getInstance(app).apply { init(); addLocationTracker() }
        metrics.getmLocationManager().onLocationChanged(Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.8566; longitude = 2.3522 })

        QOSI.startMonitoring(app, QSMonitoringSessionDuration.day)
        assertTrue(QOSI.isMonitoringStarting())
        assertEquals(QOSI.getMonitoringStartTimeStamp() + 86400, QOSI.monitoringEndTimestamp)

        // the third tick (the batch size) sends the session with its three logs
        repeat(3) { tick(it + 1) }
        assertEquals(listOf("started"), heard)
        val server = until("the session is on the back end") { QOSI.getStandAloneDistantMonitoringSessionId().takeIf { it > 0 } }
        until("its logs are marked sent") { unsentLogs().takeIf { it == 0 } }
        assertEquals(3, serverLogs(server))
        val sent = serverSession(server)
        assertEquals("20801", sent["session"].asJsonObject["sim"].asJsonObject["mccmnc"].asString)
        assertEquals("20801", sent["logs"].asJsonArray[0].asJsonObject["cellular"].asJsonObject["mccmnc"].asString)
        // two more stay on the device until the next batch
        repeat(2) { tick(it + 4) }
        assertEquals(2, unsentLogs())
        assertEquals(3, serverLogs(server))

        // the tick past the end stops the monitoring, which sends the logs taken since the batch
        // (the last one only closes the traffic of the one before)
        QOSI.setMonitoringEndTimeStamp(System.currentTimeMillis() / 1000)
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        idle()
        assertEquals(listOf("started", "stopped", "expired"), heard)
        assertFalse(QOSI.isMonitoring())
        assertNull(alarms.peekNextScheduledAlarm())
        assertTrue("the stopped session is kept for its results", QOSI.isLastMonitoringSessionAvailable())
        until("the logs taken after the batch are on the back end") { serverLogs(server).takeIf { it == 4 } }

        val statistics = Outcome<QSMonitoringStatistics>().also { QOSI.getMonitoringStats(it) }.success()
        // the share of each network family in the week of the logs
        assertEquals(100.0, statistics.networkEvolutionDistribution[0].data.sumOf { it.second }, 0.1)
        val points = Outcome<List<QSMonitoringAggregatedLog>>().also { QOSI.getMonitoringLogs(it) }.success()
        assertEquals(1, points.size) // the four logs at one place
        assertEquals(48.8566, points[0].latitude, 0.001)
        assertEquals(2.3522, points[0].longitude, 0.001)

        QOSI.reinitializeMonitoring()
        assertEquals("destroyed", heard.last())
        assertFalse(QOSI.isLastMonitoringSessionAvailable())
    }

    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Fires the armed tick and waits until it has stored log [n] of the session. */
    private fun tick(n: Int) {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        until("log $n is stored") { logs().size.takeIf { it == n } }
    }

    private fun logs(): List<QSMonitoringLog> {
        val sessionId = QOSI.getMonitoringSessionId()
        if (sessionId <= 0) return emptyList()
        return Executors.newSingleThreadExecutor().run {
            submit(Callable { QSDatabaseHelper.getInstance(app).qsMonitoringLogDao().getMonitoringLogsOfSession(sessionId) }).get().also { shutdown() }
        }
    }

    private fun unsentLogs() = logs().count { it.sent != true }

    private fun serverSession(id: Long) = backend.backend.snapshot().getAsJsonArray("sessions")
        .single { it.asJsonObject["id"].asLong == id }.asJsonObject

    private fun serverLogs(id: Long) = serverSession(id).getAsJsonArray("logs").size()

    /** Idles the main looper (where the uploads answer) until [value] gives a non-null value. */
    private fun <T> until(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            idle()
            value()?.let { return it }
            assertTrue("timed out waiting until $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }
}
