package melnenix.Monitoring

import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import melnenix.Database.room.Entities.QSMonitoringLog
import melnenix.Database.room.QSDatabase
import melnenix.Database.room.QSDatabaseHelper
import melnenix.QOSI
import melnenix.Webservices.StubBackendHarness
import org.junit.After
import org.junit.Assert.assertEquals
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
 * QSMonitoringEngine and arms the next tick; QOSI.stopMonitoring cancels it.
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
        QSDatabaseHelper.closeInstance()
        backend.stop()
    }

    @Test
    fun tickStoresALogOfTheSessionAndArmsTheNextTick() {
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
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
}
