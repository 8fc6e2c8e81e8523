/*
 * Fires on each alarm of a repeating background test. It reads the scenario ID, optional user
 * observations and timing extras from the alarm intent, schedules the next alarm, and asks the
 * foreground test service to run the scenario unless one is already running. scheduleAlarm builds
 * the intent that onReceive later reads back, so the extra keys written in one must match those
 * read in the other.
 */
package melnenix.Receivers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.content.ContextCompat

import melnenix.QOSI
import melnenix.Services.QSBackgroundTestForegroundService
import melnenix.TestModule.Model.QSUserObservations

class AlarmReceiverForBackgroundTest: BroadcastReceiver()  {
    private val DEBUG_TAG = "AlarmRcvForBT"
    override fun onReceive(context: Context, intent: Intent) {

        // -1 marks a missing scenario ID and is passed on unchanged to both the service and the
        // next alarm.
        val sID = intent.getLongExtra("scenario_id", -1)
        var userObservations: QSUserObservations? = null
        if (intent.getSerializableExtra("user_observations") != null) {
            // Observations travel as a string array and are rebuilt here, so scheduleAlarm and the
            // service intent can serialize them again.
            userObservations = QSUserObservations.deserialize(intent.getSerializableExtra("user_observations") as Array<String>)
        }
        val startServiceIntent = Intent(context, QSBackgroundTestForegroundService::class.java)
        startServiceIntent.putExtra("background_test_should_launch_service", true)
        startServiceIntent.putExtra("background_test_ending_time", intent.getLongExtra("background_test_ending_time", 0))
        startServiceIntent.putExtra("scenario_id", sID)
        // Falls back to 60000 ms when the alarm intent carries no exactTimeForTest.
        startServiceIntent.putExtra("exactTimeForTest", intent.getLongExtra("exactTimeForTest", 60000))
        if (userObservations != null) {
            startServiceIntent.putExtra("user_observations", userObservations.serialize())
        }
        // The next alarm is scheduled on every trigger, so the test keeps repeating
        scheduleAlarm(context, intent.getLongExtra("background_test_ending_time", 0), intent.getLongExtra("repeatingInterval",30*60*1000), sID, userObservations)
        // The next alarm has already been scheduled above, so a skipped run still leaves the
        // following trigger in place.
        if (QOSI.isScenarioRunning()) {
            Log.d(DEBUG_TAG, "Scenario already running, skipping Service start")
            return
        }
        ContextCompat.startForegroundService(context, startServiceIntent)
    }

    internal fun scheduleAlarm(context: Context,endingTime: Long, repeatingInterval: Long, sID: Long , userObservations:QSUserObservations?) {
        Log.d(DEBUG_TAG, "<<<<<<<< inside scheduleAlarm() >>>>>>>>>>>")
        val currentTime = System.currentTimeMillis()
        val i = Intent(context, AlarmReceiverForBackgroundTest::class.java)
        i.putExtra("background_test_ending_time", endingTime)
        i.putExtra("repeatingInterval", repeatingInterval)
        i.putExtra("scenario_id", sID)
        if (userObservations != null) {
            i.putExtra("user_observations", userObservations.serialize())
        }

        // Request code 105 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
        // receiver, so one alarm of the chain is pending at a time; the service looks up the same
        // code to cancel it.
        val pendingIntent =
            PendingIntent.getBroadcast(context, 105, i, PendingIntent.FLAG_CANCEL_CURRENT)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The trigger time is now plus the interval; with the 30*60*1000 default, that is
            // 1,800,000 ms later. Android M and newer use the alarm-clock form, while older
            // versions use setExact with RTC_WAKEUP.
            val alarmClockInfo = AlarmManager.AlarmClockInfo(currentTime + repeatingInterval, pendingIntent)
            alarmManager.setAlarmClock(alarmClockInfo,pendingIntent)
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, currentTime + repeatingInterval, pendingIntent)
        }

    }
}
