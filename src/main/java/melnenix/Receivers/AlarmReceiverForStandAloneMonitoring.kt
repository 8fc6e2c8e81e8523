package melnenix.Receivers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import melnenix.Collector.QSDataCollector
import melnenix.Database.room.Entities.QSMonitoringSession
import melnenix.Database.room.QSDatabase
import melnenix.Database.room.QSDatabaseHelper
import melnenix.Monitoring.QSMonitoringEngine
import melnenix.Monitoring.QSMonitoringLogType
import melnenix.QOSI
import melnenix.SystemMetrics.QSSystemMetricsManager
import melnenix.Webservices.AccessToken

/**
 * One tick of the stand-alone monitoring, armed by QOSI.startMonitoring (first tick 500 ms later)
 * and then by itself every QOSI.getMonitoringRefreshTime() seconds; QOSI.stopMonitoring cancels it.
 * Each tick: monitoring on; when expired, stop and tell the listener; else re-arm, create or keep
 * the session, store a timer log, and every QOSI.monitoringBatchSize ticks upload.
 */
class AlarmReceiverForStandAloneMonitoring : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val appContext = context.applicationContext ?: context
        // Also ends the "starting" phase; the listener hears onMonitoringStarted once.
        if (!QOSI.isMonitoring() || QOSI.isMonitoringStarting()) {
            QOSI.setIsMonitoring(true)
        }
        if (QOSI.isMonitoringExpired()) {
            Log.d(TAG, "stand-alone monitoring expired")
            // Cancels the alarm and uploads the sessions not sent yet.
            QOSI.stopMonitoring(appContext)
            QOSI.monitoringStatusListener?.onMonitoringExpired()
            return
        }
        // Re-armed first, so a failing tick does not end the monitoring.
        scheduleNextTick(appContext)
        // Database and metrics work runs off the main thread.
        val pendingResult = goAsync()
        worker.execute {
            try {
                tick(appContext)
            } catch (e: Exception) {
                Log.e(TAG, "monitoring tick failed", e)
            } finally {
                pendingResult.finish()
            }
        }
    }

    private fun tick(context: Context) {
        val db = QSDatabaseHelper.getInstance(context)
        var sessionId = QOSI.getMonitoringSessionId()
        if (sessionId <= 0 || db.qsMonitoringSessionDao().getMonitoringCycle(sessionId) == null) {
            sessionId = createSession(context, db)
            QOSI.setMonitoringSessionId(sessionId)
        }
        QSMonitoringEngine(context).collect(System.currentTimeMillis(), sessionId, null, QSMonitoringLogType.timer)

        val ticks = db.qsMonitoringLogDao().getMonitoringLogsOfSession(sessionId).count { it.type == QSMonitoringLogType.timer }
        if (ticks % QOSI.monitoringBatchSize.coerceAtLeast(1) == 0L) {
            val distantId = QOSI.getStandAloneDistantMonitoringSessionId()
            Log.d(TAG, "uploading monitoring session $sessionId (server id $distantId) after $ticks ticks")
            // The first upload sends the session with its logs and gets its server id; later ones
            // send the new logs to that server session.
            if (distantId <= 0) {
                QSDataCollector.sendMonitoringSessionsToServer()
            } else {
                QSDataCollector.sendMonitoringLogsToServer(sessionId, distantId)
            }
        }
    }

    /** Stores a new stand-alone session and returns its id. */
    private fun createSession(context: Context, db: QSDatabase): Long {
        val session = QSMonitoringSession()
        session.date = Date()
        session.isStandAlone = true
        session.token = AccessToken.getAccessToken(context)
        try {
            val metrics = QSSystemMetricsManager.getInstance(context)
            session.setProperties(metrics.qsDeviceData, metrics.qsNetworkData)
        } catch (e: Exception) {
            // SIM and APN stay empty (missing manager or permission).
            Log.w(TAG, "monitoring session without device properties: ${e.message}")
        }
        val id = db.qsMonitoringSessionDao().insert(session)
        Log.d(TAG, "new stand-alone monitoring session $id")
        return id
    }

    companion object {
        private const val TAG = "AlarmRcvForMonitoring"

        /** One tick at a time. */
        private val worker: ExecutorService = Executors.newSingleThreadExecutor { r ->
            Thread(r, "StandAloneMonitoring").apply { isDaemon = true }
        }

        /** Same intent, request code and flags as QOSI.startMonitoring, so stopMonitoring cancels it. */
        private fun scheduleNextTick(context: Context) {
            val refreshTime = QOSI.getMonitoringRefreshTime() ?: QOSI.MONITORING_FREQUENCY_DEFAULT
            val wakeUpTime = System.currentTimeMillis() + refreshTime * 1000
            val intent = Intent(context, AlarmReceiverForStandAloneMonitoring::class.java)
            val pendingIntent = PendingIntent.getBroadcast(context, QOSI.MONITORING_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, wakeUpTime, pendingIntent)
            } else {
                alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(wakeUpTime, pendingIntent), pendingIntent)
            }
        }
    }
}
