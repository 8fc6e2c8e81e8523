/*
 * Periodically records snapshots of device, network, cellular, Wi‑Fi, GPS and traffic metrics as
 * monitoring log rows tied to a monitoring session, and uploads stored logs and sessions. Callers
 * first call initialize, which inserts a session row and keeps its id in lastInsertSessionId. They
 * then call start, which schedules the timer task that calls collect with that id; traceEvent
 * writes an extra log tagged with an event name. All database and upload work goes to a
 * single-thread pool and is waited on with get, so these jobs run one at a time and each caller
 * blocks until its job finishes.
 */
package melnenix.Monitoring

import android.content.Context
import android.util.Log

import java.util.Date
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

import melnenix.Collector.QSDataCollector
import melnenix.Database.room.Entities.QSMonitoringLog
import melnenix.Database.room.Entities.QSMonitoringSession
import melnenix.Database.room.QSDatabase
import melnenix.Database.room.QSDatabaseHelper
import melnenix.QOSI
import melnenix.SystemMetrics.Interfaces.IProgressResult
import melnenix.SystemMetrics.Job.QSCellularData
import melnenix.SystemMetrics.Job.QSDeviceData
import melnenix.SystemMetrics.Job.QSGPSData
import melnenix.SystemMetrics.Job.QSNetworkData
import melnenix.SystemMetrics.Job.QSTrafficsData
import melnenix.SystemMetrics.Job.QSWifiData
import melnenix.SystemMetrics.QSSystemMetricsManager
import melnenix.TestModule.Interfaces.IQSEventListener
import melnenix.TestModule.Model.Exceptions.QSGenericException
import melnenix.TestModule.Model.QSUserObservations
import melnenix.Webservices.AccessToken

//this is the internal monitoring engine used in monitoring pro
class QSMonitoringProEngine(context: Context) : IQSEventListener {
    /**
     * Stays null when getInstance throws QSGenericException in init. initialize then returns -1,
     * and collect reads every metric through a safe call, so each metric comes out null.
     */
    var    qsSystemMetricsManager: QSSystemMetricsManager?=null
    /**
     * Set by initialize from the insert result, or -1 when no id comes back; it stays 0 until
     * initialize stores a value. The timer task and traceEvent stamp each log with it, and send
     * counts stored logs by it.
     */
    var     lastInsertSessionId: Long = 0
        /**
         * A single worker thread, so inserts, updates and uploads submitted from the timer thread
         * and from callers run in submission order and never overlap.
         */
        private val pool: ExecutorService
        /**
         * Created by initialize and later changed by updateProperties; its id is filled in from
         * the insert result on the pool thread.
         */
        internal var session: QSMonitoringSession? = null
    /**
     * stop cancels the timer and sets it to null, so a later start schedules nothing because the
     * safe call skips it.
     */
    var mTimer: Timer?
    var mTimerTask: TimerTask?
    private val db: QSDatabase
    /**
     * Threshold for send: logs are uploaded only when the stored count for the current session is
     * strictly greater than this, so with the default 3, four logs are needed.
     */
    var bddBatchSize= 3
    /**
     * Set to this in init; the timer task and traceEvent call collect through it.
     */
    var that: QSMonitoringProEngine?
    var context: Context?=null
    var idScenario=-1
    init {
        // A QSGenericException from getInstance is printed and swallowed, which leaves the manager
        // null.
        try {
            if (context != null)
                qsSystemMetricsManager = QSSystemMetricsManager.getInstance(context)
            else
                qsSystemMetricsManager = QSSystemMetricsManager.getInstance()
        }catch (e: QSGenericException ){
            e.printStackTrace()
        }
        pool = Executors.newFixedThreadPool(1)
        // The database is taken from QOSI.applicationContext, not from the constructor argument.
        this.db=  QSDatabaseHelper.getInstance(QOSI.applicationContext)
        that = this
        mTimer = Timer()
        // Registers this engine as the listener whose traceEvent is the callback; stop unregisters
        // it.
        qsSystemMetricsManager?.setEventListener(this)
        // The task reads lastInsertSessionId on every run, so its logs follow the id from the most
        // recent initialize.
        mTimerTask= object : TimerTask() {
            override fun run() {
                Log.d(TAG, "========== collecting monitoring data =============")
                //TODO have to improve this ! program something around the pool
               that?.collect(System.currentTimeMillis(), lastInsertSessionId)
            }
        }
        this.context = context
    }

    /**
     * Builds one log row from the current metric groups with the given timestamp, cycle id and
     * optional event name, inserts it on the pool and blocks until the insert ends. The inserted
     * id is discarded. A NullPointerException during the insert yields -1 inside the callable.
     * Exceptions other than QSGenericException, including any thrown by get, propagate to the
     * caller.
     */
    fun collect(timestamp: Long, idMonitoringCycle: Long, event: String? = null) {
        try {
            val qsNetworkData: QSNetworkData?
            val qsCellularData: QSCellularData?
            val qsWifiData: QSWifiData?
            val qsGpsData: QSGPSData?
            val qsTrafficsData: QSTrafficsData?
            val qsDeviceData: QSDeviceData?
             qsNetworkData =  qsSystemMetricsManager?.qsNetworkData

             qsCellularData = qsSystemMetricsManager?.qsCellularData

             qsWifiData =  qsSystemMetricsManager?.qsWifiData

             qsGpsData=  qsSystemMetricsManager?.qsgpsData
             qsTrafficsData=  qsSystemMetricsManager?.qsTrafficsData
             qsDeviceData =  qsSystemMetricsManager?.qsDeviceData

            val qsMonitoringLog = QSMonitoringLog()
            qsMonitoringLog.setEntities(qsCellularData,qsGpsData,qsWifiData,qsNetworkData,qsTrafficsData,qsDeviceData)
            qsMonitoringLog.idMonitoringSession = idMonitoringCycle
            qsMonitoringLog.date = Date(timestamp)
            qsMonitoringLog.eventName= event
            // The row is built on the calling thread; only the insert runs on the pool.
            val future = pool.submit(Callable<Long?> {
                try {
                    val id = db.qsMonitoringLogDao().insert(qsMonitoringLog)
                    Log.d(TAG, "inserted monitoringData id =$id")
                    return@Callable id
                } catch (exception: RejectedExecutionException) {
                    Log.e(TAG, "error : " + exception.localizedMessage)
                    return@Callable -1L
                } catch (npe: NullPointerException) {
                    Log.e(TAG, "error : " + npe.localizedMessage)
                    return@Callable -1L
                }
            })
            // Waiting here makes collect synchronous, so a timer run does not return until its row
            // is stored.
            future.get()
        } catch (e: QSGenericException) {
            Log.w(TAG, "some essential framework components are missing, generally due to missing permissions like READ_PHONE_STATE permission: the measurements will be unusable! (" + (e.message ?: "") + ")")
        }
    }

    /**
     * Creates a session from current device and network data, timestamps it, attaches the access
     * token and inserts it on the pool. Returns the new row id, or -1 when the manager is null,
     * the insert yields nothing, or the wait is interrupted or fails. On a QSGenericException it
     * returns -1 and leaves lastInsertSessionId and QOSI.monitoringProSessionId unchanged.
     */
    fun initialize(): Long {
        var id: Long = -1
        if (this.qsSystemMetricsManager == null) {
            Log.e(TAG, "unable to initialize Monitoring Manager : SystemMetricsManager is null")
            return -1
        }
        session = QSMonitoringSession()
        try {
            if (session != null) {
                val qsDeviceData = this.qsSystemMetricsManager?.qsDeviceData
                val qsNetworkData = this.qsSystemMetricsManager!!.qsNetworkData
                session?.setProperties(qsDeviceData, qsNetworkData)
            }
            session?.date = Date(System.currentTimeMillis())
            session?.token= AccessToken.getAccessToken(QSSystemMetricsManager.getContext())
            try {
                val future = pool.submit(Callable<Long?> {
                    try {
                        if (session != null) {
                            val id = db.qsMonitoringSessionDao().insert(session!!)
                            Log.d(TAG, "inserted monitoringCycle = $id")
                            // Copies the generated id, narrowed to Int, into the shared session
                            // object.
                            session!!.id = id.toInt()
                            return@Callable id
                        }
                    } catch (exception: RejectedExecutionException) {
                    } catch (npe: NullPointerException) {
                    }
                    null
                })
                // A null result from the callable, whether from a missing session or a caught
                // NullPointerException, becomes -1.
                id = future.get() ?: -1L
            } catch (exception: InterruptedException) {
                exception.printStackTrace()
            } catch (exception: ExecutionException) {
                exception.printStackTrace()
            }
            // The engine and QOSI.monitoringProSessionId both receive the id, even -1. The log
            // upload in send and sendAll reads the QOSI value.
            lastInsertSessionId = id
            QOSI.monitoringProSessionId = id
        } catch (e: QSGenericException) {
            Log.w(TAG, "some essential framework components are missing, generally due to missing permissions like READ_PHONE_STATE permission: the measurements will be unusable!")
        }
        return id
    }

    /**
     * Schedules at fixed rate with no initial delay, so the first log is written at once and then
     * one every period milliseconds. Any exception from scheduling, such as a task that is already
     * scheduled, is caught and printed.
     */
    fun start(period: Long) {
        Log.d(TAG, "monitoring period :" + period)
        try {
            mTimer?.scheduleAtFixedRate(mTimerTask, 0, period)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Cancels and drops both the timer and the task, so a later start does nothing, and
     * unregisters the event listener set in init.
     */
    fun stop() {
        if (mTimer != null){
            mTimer!!.cancel()
            mTimer=null
        }
        if (mTimerTask != null) {
            mTimerTask!!.cancel()
            mTimerTask=null
          }
        qsSystemMetricsManager?.removeEventListener()
    }

    //TODO how do we handle response for server side, and if return the err, if not null
    fun send(sendOnlyLogs: Boolean) {
        // Both branches run on the pool and block on get, and they upload only when the stored log
        // count for lastInsertSessionId exceeds bddBatchSize. With sendOnlyLogs, the logs for the
        // local and distant session ids held in QOSI are uploaded; otherwise the session upload is
        // called.
        if (sendOnlyLogs) {
            Log.d(TAG, ">>>>>>>>>> sending only logs")
            pool.submit(Callable<Void?> {
                try {
                        if (db.qsMonitoringLogDao().getBddSize(lastInsertSessionId)>bddBatchSize)
                            QSDataCollector.sendMonitoringLogsToServer(QOSI.monitoringProSessionId, QOSI.distantMonitoringProSessionId)
                }
                catch (exception: RejectedExecutionException) {
                }
                catch (npe: NullPointerException) {
                }
                null
            }).get()
        } else {
            Log.d(TAG, ">>>>>>>>>> sending session + logs")
            pool.submit(Callable<Void?> {
                try {
                    if (db.qsMonitoringLogDao().getBddSize(lastInsertSessionId)>bddBatchSize) {
                        // call QSDataCollector
                        QSDataCollector.sendMonitoringSessionsToServer()
                       }
                    else
                        Log.d(TAG, " not enough logs to send")
                }
                catch (exception: RejectedExecutionException) {
                }
                catch (npe: NullPointerException) {
                }
                null
            }).get()
        }
    }
    //TODO how do we handle reponse for server side, and if return the err, if not null
    fun sendAll(sendOnlyLogs: Boolean, delegate: IProgressResult<Int>?) {
        // Works like send but with no batch threshold. The delegate is passed only on the session
        // path, so it is ignored when sendOnlyLogs is true.
        if (sendOnlyLogs) {
            pool.submit(Callable<Void?> {
                try {
                    QSDataCollector.sendMonitoringLogsToServer(QOSI.monitoringProSessionId, QOSI.distantMonitoringProSessionId)
                }
                catch (exception: RejectedExecutionException) {
                }
                catch (npe: NullPointerException) {
                }
                null
            }).get()
        } else {

            pool.submit(Callable<Void?> {
                try {
                    QSDataCollector.sendMonitoringSessionsToServer(delegate)
                }
                catch (exception: RejectedExecutionException) {
                }
                catch (npe: NullPointerException) {
                }
                null
            }).get()
        }
    }
/**
 * Calls sendAll with no progress delegate.
 */
fun sendAll(sendOnlyLogs: Boolean) {
    sendAll(sendOnlyLogs, null)
}

    /**
     * Copies scenarioId and the comment and reference of the user observations from the map into
     * the shared session, then updates it on the pool. Nothing changes until initialize has
     * created the session. If an entry is missing or has the wrong type, the cast throws and the
     * fields after it stay unchanged. The returned update count is not used.
     */
    fun updateProperties(map: HashMap<String, Any?>) {
        if(map.isEmpty()) return
        try {
            val idSession = pool.submit(Callable<Int?> {
                try {
                    if (session != null) {
                        session!!.scenarioId = map["scenarioId"] as Int
                        val userObservations = (map["user_observations"] as QSUserObservations).comment
                        session!!.userComment = userObservations
                        session!!.userReference = (map["user_observations"] as QSUserObservations).reference

                        //update db
                        val idSession = db.qsMonitoringSessionDao().update(session!!)
                        Log.d(TAG, "updated monitoringSession = $idSession")
                        return@Callable idSession
                    }
                } catch (exception: RejectedExecutionException) {
                } catch (npe: NullPointerException) {
                }
                null
            })?.get()
        } catch (exception: InterruptedException) {
            exception.printStackTrace()
        } catch (exception: ExecutionException) {
            exception.printStackTrace()
        }
    }

    /**
     * Listener callback registered in init; it writes an immediate log carrying the event name and
     * blocks the same way collect does.
     */
    override fun traceEvent(eventName:String?) {
        Log.d(TAG, "tracing event :$eventName")
        that?.collect(System.currentTimeMillis(), lastInsertSessionId, eventName)
    }

    companion object {
          val TAG: String = "MonitoringEngine"
     }

}
