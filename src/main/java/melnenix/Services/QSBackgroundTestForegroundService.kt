/*
 * Runs a stored test scenario in the background while holding a foreground notification, and tears
 * the background test down on request or once its ending time has passed. For a launch, each start
 * command posts the notification, loads the scenario from local storage and starts a
 * QSScenarioRunner on a fresh HandlerThread. For a stop request or an expired ending time, it
 * cancels the pending alarm and stops the service instead. The runner and its thread are fields
 * that each launch and onDestroy shut down, and a launch then replaces them. The service acts as
 * the runner's delegate, and its callbacks do no more than log or return null.
 */
package melnenix.Services

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.util.Log
import android.view.ViewGroup

import androidx.core.app.NotificationCompat

import java.util.HashMap

import qosi.fr.melnenix.R

import melnenix.QOSI
import melnenix.Receivers.AlarmReceiverForBackgroundTest
import melnenix.TestModule.Engine.QSScenarioRunner
import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Interfaces.QSScenarioRunnerDelegate
import melnenix.TestModule.Model.QSAction
import melnenix.TestModule.Model.QSTestInstantMetrics
import melnenix.TestModule.Model.QSTestMetrics
import melnenix.TestModule.Model.QSTestStatus
import melnenix.TestModule.Model.QSUserObservations
import melnenix.Webservices.Managers.QSScenarioManager

class QSBackgroundTestForegroundService : Service(), QSScenarioRunnerDelegate {

    val TAG = "BGTestService"

    /**
     * Set to the service itself in onCreate and handed to the runner as its delegate; the launch
     * path depends on onCreate having run before onStartCommand.
     */
    var that: QSBackgroundTestForegroundService? = null
    companion object {
        val CHANNEL_ID = "ForegroundServiceChannel"
    }

    override fun onBind(intent: Intent): IBinder? {return null}

    override fun onCreate() {
        super.onCreate()
        that = this
    }
    var qsScenarioRunner: QSScenarioRunner? = null

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // With no extras, the command does nothing and the service stays as it was.
        intent.extras?.let {
            val currentTime: Long = System.currentTimeMillis()
            val endingTime = it.getLong("background_test_ending_time", 0)
            // An ending time of 0 means no end. Otherwise, the run goes ahead only up to and
            // including that instant: an ending time of 1000 ms allows a command at 1000 but not
            // at 1001.
            if (
                (!it.getBoolean("background_test_should_stop_service")) &&
                (endingTime == 0.toLong() || currentTime <= endingTime)
            ) {
                if (it.getBoolean("background_test_should_launch_service")) {
                    Log.d(TAG, "shouldLaunchBackgroundTestService")
                    val input = intent.getStringExtra("inputExtra")
                    createNotificationChannel()
                    // Tapping the notification sends the stop request back to this service
                    val stopServiceIntent = Intent(this, QSBackgroundTestForegroundService::class.java)
                    stopServiceIntent.putExtra("background_test_should_stop_service", true)
                    // Request code 1 with FLAG_CANCEL_CURRENT replaces the previous stop intent on
                    // each launch.
                    val stopPendingIntent = PendingIntent.getService(this, 1, stopServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT)
                    val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle(getString(R.string.background_testing_notif_message))
                        .setContentText(input)
                        .setSmallIcon(getNotifIcon())
                        .setContentIntent(stopPendingIntent)
                        .build()

                    // This must follow the startForegroundService call made by the receiver.
                    startForeground(QOSI.BACKGROUND_TEST_NOTIF_ID, notification)
                    // The runner always gets background_mode, and gets the ending time only when
                    // the start intent carried that key.
                    val parameters: MutableMap<String, Any?> = HashMap(1)
                    parameters["background_mode"] = true
                    if (it.containsKey("background_test_ending_time")) parameters["background_test_ending_time"] = it["background_test_ending_time"]!!
                    val scenarioID = it.getLong("scenario_id")
                    // If no scenario is stored under this ID, no runner is started, but the
                    // notification posted above stays up.
                    val scenario  = QSScenarioManager.newInstance().getScenarioFromLocalStorage(scenarioID)
                    scenario?.let { scenario ->
                        this.qsScenarioRunner?.stop()
                        this.handlerThread?.quit()
                        this.handlerThread = HandlerThread("backgroundTestingThread")
                        this.handlerThread!!.start()
                        // The handler is bound to the new thread's looper, so anything the runner
                        // posts to it runs on that thread rather than the main one.
                        val handler = Handler(this.handlerThread!!.looper)
                        val observations = it.getStringArray("user_observations")?.let { array -> QSUserObservations.deserialize(array) }
                        this.qsScenarioRunner = QSScenarioRunner(scenario, observations, that!!, handler)
                        this.qsScenarioRunner?.start(parameters)
                    }
                }
            } else {
                Log.d(TAG, "========= SHOULD STOP BACKGROUNDTEST SERVICE")
                val context = baseContext
                val i = Intent(context, AlarmReceiverForBackgroundTest::class.java)
                // FLAG_NO_CREATE returns the existing pending intent or null. Extras are ignored
                // when pending intents are compared, so this matches the receiver's alarm through
                // request code 105 and the same target.
                val pendingIntent = PendingIntent.getBroadcast(this, 105, i, PendingIntent.FLAG_NO_CREATE)
                val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
                if (pendingIntent != null) alarmManager?.cancel(pendingIntent)
                Log.i(TAG, "Stop du Service Background Test")
                stopForeground(true)
                stopSelf()
            }
        }
        // With START_NOT_STICKY, a service killed by the system is not recreated on its own; the
        // next alarm starts it again.
        return Service.START_NOT_STICKY
    }

    private fun getNotifIcon():Int {
        // getIdentifier returns 0 when the drawable is absent, and the system alert icon is then
        // used instead.
        val resIcon = resources.getIdentifier(
            "drawable/background_test_notification_icon", null,
            this.packageName
        )
        return if (resIcon > 0)
            resIcon
        else
            android.R.drawable.ic_dialog_alert
    }

    var handlerThread: HandlerThread? = null
    override fun onDestroy() {
        // Both fields are null if no scenario was ever launched, so the safe calls make this a
        // no-op in that case.
        this.handlerThread?.quit()
        this.qsScenarioRunner?.stop()
        super.onDestroy()
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from Android O; on earlier versions, the builder's
        // channel ID has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                "Foreground Service Channel",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val manager = getSystemService(NotificationManager::class.java)
            manager!!.createNotificationChannel(serviceChannel)
        }
    }

    // MARK: QSScenarioRunnerDelegate
    override val activityContext: Context
        get() = this
    /**
     * Only logs; the completion handler is not called here.
     */
    override fun beforeTest(
        runner: QSScenarioRunner,
        completionHandler: ICompletionHandler<QSUserObservations>
    ) {
        Log.d("BTService", "beforeTest")
    }

    override fun testDidStart(action: QSAction, runner: QSScenarioRunner) {
        Log.d("BTService", "testDidStart")
    }

    override fun testDidFailToStart(action: QSAction, runner: QSScenarioRunner) {
        Log.d("BTService", "testDidFailToStart")
    }

    override fun testDidFinishMeasuring(action: QSAction, runner: QSScenarioRunner) {
        Log.d("BTService", "testDidFinishMeasuring")
    }

    override fun testDidFinish(
        status: QSTestStatus,
        action: QSAction,
        metrics: QSTestMetrics,
        runner: QSScenarioRunner
    ) {
        Log.d("BTService", "testDidFinish")
    }

    override fun runner(runner: QSScenarioRunner, remainingDuration: Long) {
    }

    override fun testDidUpdate(testCompletion: Float, globalCompletion: Float, runner: QSScenarioRunner) {
    }

    override fun testDidUpdate(
        metrics: QSTestInstantMetrics?,
        action: QSAction,
        runner: QSScenarioRunner
    ) {
    }

    override fun scriptDidFinish(runner: QSScenarioRunner) {
        Log.d("BTService", "scriptDidFinish")
    }

    /**
     * Returns null, since the service has no view hierarchy to embed a test into.
     */
    override fun embeddingLayoutFor(action: QSAction, runner: QSScenarioRunner): ViewGroup? {
        Log.d("BTService", "embeddingLayoutFor")
        return null
    }

    override fun testWillInitialize(action: QSAction?, runner: QSScenarioRunner) {
        Log.d("BTService", "testWillInitialize")
    }

    override fun cycleWillStart(runner: QSScenarioRunner) {
        Log.d("BTService", "cycleWillStart")
    }
}
