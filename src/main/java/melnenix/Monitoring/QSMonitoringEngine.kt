package melnenix.Monitoring

import android.content.Context
import android.util.Log

import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import melnenix.Database.room.Entities.QSMonitoringLog
import melnenix.Database.room.QSDatabaseHelper
import melnenix.SystemMetrics.QSSystemMetricsManager
import melnenix.TestModule.Model.Exceptions.QSGenericException

/**
 * Stand-alone counterpart of QSMonitoringProEngine: stores one snapshot of the system metrics as a
 * QSMonitoringLog of a monitoring session. Used by the stand-alone monitoring alarm
 * (AlarmReceiverForStandAloneMonitoring) and by QOSI.addMonitoringLogToCurrentSession.
 */
class QSMonitoringEngine(context: Context) {

    // QSSystemMetricsManager accepts only the Application context.
    private val context: Context = context.applicationContext ?: context

    /**
     * Snapshots every metrics group into one log of the session sessionId, dated timestamp (ms),
     * carrying extra (sent as "extra") and type, and waits until it is inserted. A metrics group
     * whose manager is missing is left out of the log. May be called from the main thread: the
     * insert runs on the engine's worker.
     *
     * @return the row id of the log
     */
    fun collect(timestamp: Long, sessionId: Long, extra: String?, type: QSMonitoringLogType): Long {
        val log = QSMonitoringLog()
        val metrics = read { QSSystemMetricsManager.getInstance(context) }
        if (metrics != null) {
            log.setEntities(read { metrics.qsCellularData }, read { metrics.qsgpsData }, read { metrics.qsWifiData },
                read { metrics.qsNetworkData }, read { metrics.qsTrafficsData }, read { metrics.qsDeviceData })
        }
        log.idMonitoringSession = sessionId
        log.date = Date(timestamp)
        log.eventName = extra
        log.type = type
        log.isFromTimer = type == QSMonitoringLogType.timer
        // Room refuses queries on the main thread.
        val id = worker.submit(Callable { QSDatabaseHelper.getInstance(context).qsMonitoringLogDao().insert(log) }).get()
        Log.d(TAG, "inserted monitoring log id=$id of session $sessionId")
        return id
    }

    /** The value, or null when its manager is missing (for instance without a permission). */
    private fun <T> read(getter: () -> T?): T? = try {
        getter()
    } catch (e: QSGenericException) {
        Log.w(TAG, "metrics left out of the monitoring log: ${e.message}")
        null
    }

    companion object {
        private const val TAG = "QSMonitoringEngine"

        /** One worker for every engine, so the inserts never overlap. */
        private val worker: ExecutorService = Executors.newSingleThreadExecutor { r ->
            Thread(r, "QSMonitoringEngine").apply { isDaemon = true }
        }
    }
}
