package melnenix.Receivers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import melnenix.QOSI

/**
 * Fired by the alarm QSScenarioRunner sets for an auto scenario. When the test time has come, the
 * app is started again with QOSI.ACTION_LAUNCH_ACTIVIY and the extras QOSI.addIntentInterceptor
 * reads (fromAutolaunch, scenario_id, user_observations, monitoring settings), and the next test
 * time is repeatingInterval later. Each trigger re-arms the alarm for the next test time.
 */
class AlarmReceiverForAutolaunch : BroadcastReceiver() {
    private val DEBUG_TAG = "AlarmRcvForAutolaunch"

    override fun onReceive(context: Context, intent: Intent) {
        val now = System.currentTimeMillis()
        var exactTimeForTest = intent.getLongExtra("exactTimeForTest", now)
        val repeatingInterval = intent.getLongExtra("repeatingInterval", 0)

        if (now >= exactTimeForTest) {
            if (QOSI.isScenarioRunning()) {
                Log.d(DEBUG_TAG, "Scenario already running, skipping this launch")
            } else {
                val launch = Intent(QOSI.ACTION_LAUNCH_ACTIVIY)
                    .setPackage(context.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtras(intent)
                    .putExtra("fromAutolaunch", true)
                context.startActivity(launch)
            }
            exactTimeForTest += if (repeatingInterval > 0) ((now - exactTimeForTest) / repeatingInterval + 1) * repeatingInterval else repeatingInterval
        }
        // Without a repeating interval the scenario runs once.
        if (repeatingInterval > 0 || now < exactTimeForTest) {
            val next = Intent(context, AlarmReceiverForAutolaunch::class.java)
                .putExtras(intent)
                .putExtra("exactTimeForTest", exactTimeForTest)
            // Same request code as QSScenarioRunner, so the next alarm replaces the current one.
            val pendingIntent = PendingIntent.getBroadcast(context, 100, next, PendingIntent.FLAG_CANCEL_CURRENT)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, exactTimeForTest, pendingIntent)
        }
    }
}
