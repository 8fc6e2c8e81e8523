/*
 * Drives the reminder dialogs as a user would under Robolectric, then reads what they left in
 * Preferences, in the shadow AlarmManager and in the shadow NotificationManager. The helpers
 * click, choose and ok each idle the main looper after acting, so the dialog's handlers have run
 * before stored() or armedSecond() is read. Each test opens a fresh dialog per step and expects
 * the previous stored reminder to carry over. Times are compared in whole seconds, so the
 * millisecond part of the armed time never matters.
 */
package qosi.fr.usingqosiframework.util

import android.app.AlarmManager
import android.app.Application
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import qosi.fr.usingqosiframework.R
import qosi.fr.usingqosiframework.picker.DatePickerFragment
import qosi.fr.usingqosiframework.settings.SettingsFragment
import java.util.Calendar

/**
 * Test reminders: set from the settings (ReminderPreference and its dialog) or from the
 * test tab's CustomDialogReminder, the reminder is stored through Preferences, TestReminder arms
 * one exact alarm for ReminderReceiver, the alarm's broadcast posts the notification and arms the
 * next one, and "off" cancels the alarm.
 */
@RunWith(RobolectricTestRunner::class)
class ReminderTest {

    /**
     * Comes from RuntimeEnvironment, so the system services read through it are the ones whose
     * shadows the tests inspect.
     */
    private lateinit var app: Application
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        // the manifest's Application (QosiApp): TestReminder takes it from QosiApp.get()
        app = RuntimeEnvironment.getApplication()
        // setup() takes the activity through create, start and resume, so fragments and dialogs
        // can be added at once.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The shadow keeps every alarm still armed; a cancelled alarm leaves this list, which is how
     * "off" is checked.
     */
    private fun alarms(): ShadowAlarmManager = shadowOf(app.getSystemService(AlarmManager::class.java))
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** The one alarm armed for the reminder, and when it fires (to the second). */
    private fun armedSecond(): Long {
        // Exactly one alarm is allowed: re-arming after a fire or a new choice must replace the
        // earlier alarm, not add another.
        val scheduled = alarms().scheduledAlarms
        assertEquals("one reminder alarm", 1, scheduled.size)
        assertEquals(AlarmManager.RTC, scheduled[0].type)
        // triggerAtTime is in milliseconds; dividing by 1000 lets the expected times, built with
        // seconds and milliseconds at zero, match to the second.
        return scheduled[0].triggerAtTime / 1000
    }

    /**
     * Works on a clone so the caller's Calendar, such as the chosen date, is left untouched.
     */
    private fun at(base: Calendar, hour: Int, minute: Int) = (base.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    /** The next HH:MM from now. */
    private fun nextDaily(hour: Int, minute: Int): Long {
        val c = at(Calendar.getInstance(), hour, minute)
        // A time not after now moves to tomorrow: at 08:00 a 07:30 reminder is expected tomorrow
        // at 07:30, while at 07:00 it is today.
        if (!c.after(Calendar.getInstance())) c.add(Calendar.DAY_OF_MONTH, 1)
        return c.timeInMillis / 1000
    }

    private fun click(view: View) {
        view.performClick()
        idle()
    }

    private fun choose(dialog: AlertDialog, position: Int) {
        // Clicks the list row at that position with no row view, passing the position as its id;
        // the dialog only sees the index.
        dialog.listView.performItemClick(null, position, position.toLong())
        idle()
    }

    private fun ok(dialog: android.app.Dialog) {
        // Both AlertDialog classes are handled: the reminder dialogs are AppCompat ones, while
        // TimePickerDialog and DatePickerDialog extend the platform class.
        val button = when (dialog) {
            is AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            is android.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            else -> throw AssertionError("not an alert dialog: $dialog")
        }
        click(button)
    }

    /** Picks hour:minute in the time picker that the reminder's time row opens. */
    private fun pickTime(reminderDialog: android.app.Dialog, hour: Int, minute: Int) {
        // Clicking the time row opens a TimePickerDialog, which is then the latest dialog shown.
        click(reminderDialog.findViewById<TextView>(R.id.option_time_value)!!)
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        ok(picker)
    }

    /**
     * Fails the test with a null-pointer error if nothing has been stored yet.
     */
    private fun stored(): Reminder = Preferences.get(app, Reminder.Reader())!!

    @Test
    fun settingsDailyReminderFiresTheNotificationAndOffCancelsIt() {
        val settings = SettingsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, settings).commitNow()
        idle()
        // The preference is looked up by the same string resource key the settings screen uses.
        val preference = settings.findPreference<ReminderPreference>(settings.getString(R.string.preference_key_test_reminder))!!

        fun openDialog(): AlertDialog {
            preference.performClick()
            idle()
            // The preference's dialog is a fragment under this tag, and its dialog is read once
            // the looper has idled.
            val fragment = activity.supportFragmentManager.findFragmentByTag("ReminderPreferenceDialog") as ReminderPreferenceDialog
            return fragment.dialog as AlertDialog
        }

        // every day at 07:30
        var dialog = openDialog()
        // Row 2 is stored as choice 3: stored choices are the row position plus one, as rows 0, 1,
        // 3 and 4 below give 1, 2, 4 and 5.
        choose(dialog, 2)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.option_time)!!.visibility)
        assertEquals(View.INVISIBLE, dialog.findViewById<View>(R.id.option_day)!!.visibility)
        pickTime(dialog, 7, 30)
        ok(dialog)

        val daily = stored()
        assertEquals(3, daily.choice)
        val storedTime = Calendar.getInstance().apply { timeInMillis = daily.time }
        assertEquals(7, storedTime.get(Calendar.HOUR_OF_DAY))
        assertEquals(30, storedTime.get(Calendar.MINUTE))
        assertEquals("Every day", preference.summary)
        // The armed time follows the stored time of day rather than the moment of setting, so the
        // next 07:30 is expected.
        assertEquals(nextDaily(7, 30), armedSecond())

        // the alarm's broadcast reaches ReminderReceiver: the notification, and the next alarm
        alarms().fireAlarm(alarms().scheduledAlarms[0])
        // The broadcast is handled on the main looper, so the notification exists only after
        // idling.
        idle()
        val posted = notifications().allNotifications
        assertEquals(1, posted.size)
        assertEquals(app.getString(R.string.reminder_text), shadowOf(posted[0]).contentText)
        assertEquals(app.getString(R.string.app_name), shadowOf(posted[0]).contentTitle)
        assertNotNull("tapping it opens the launcher activity", posted[0].contentIntent)
        assertEquals("qosi.fr.usingqosiframework.splashscreen.SplashscreenActivity",
            shadowOf(posted[0].contentIntent).savedIntent.component!!.className)
        // After firing, the next alarm is armed again for the next 07:30 and is still the only
        // one.
        assertEquals(nextDaily(7, 30), armedSecond())

        // off: the alarm is cancelled
        dialog = openDialog()
        // Row 0 is off: stored as choice 1, with every alarm cancelled.
        choose(dialog, 0)
        ok(dialog)
        assertEquals(1, stored().choice)
        assertEquals("Off", preference.summary)
        assertTrue(alarms().scheduledAlarms.isEmpty())
    }

    @Test
    fun testTabDialogInOneHourMonthlyOnADateAndOff() {
        fun openDialog(): AlertDialog {
            CustomDialogReminder().show(activity.supportFragmentManager, "CustomDialogReminder")
            idle()
            val fragment = activity.supportFragmentManager.findFragmentByTag("CustomDialogReminder") as CustomDialogReminder
            return fragment.dialog as AlertDialog
        }

        // every hour: from the next full hour
        var dialog = openDialog()
        // Checks the list text so that row 1 really is the hourly choice before it is clicked.
        assertEquals("Every hour", dialog.listView.adapter.getItem(1))
        choose(dialog, 1)
        ok(dialog)
        assertEquals(2, stored().choice)
        // The current hour with minutes at zero, plus one hour: at 14:20 the alarm is expected at
        // 15:00.
        val nextHour = at(Calendar.getInstance(), Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 0).apply { add(Calendar.HOUR_OF_DAY, 1) }
        assertEquals(nextHour.timeInMillis / 1000, armedSecond())

        // every month, on the 15th at 09:15
        dialog = openDialog()
        // Reopening shows the stored choice: choice 2 is checked as row 1.
        assertEquals("the stored choice is checked", 1, dialog.listView.checkedItemPosition)
        choose(dialog, 3)
        click(dialog.findViewById<TextView>(R.id.option_day_value)!!)
        val dayDialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The day dialog holds a NumberPicker somewhere in its view tree, found by search instead
        // of by id.
        findNumberPicker(dayDialog.window!!.decorView)!!.value = 15
        ok(dayDialog)
        assertEquals("15", dialog.findViewById<TextView>(R.id.option_day_value)!!.text.toString())
        pickTime(dialog, 9, 15)
        ok(dialog)
        val monthly = stored()
        assertEquals(4, monthly.choice)
        assertEquals(15, monthly.day)
        val expectedMonthly = at(Calendar.getInstance(), 9, 15).apply { set(Calendar.DAY_OF_MONTH, 15) }
        // If the 15th at 09:15 this month is already past, the expected alarm moves to the same
        // day next month.
        if (!expectedMonthly.after(Calendar.getInstance())) expectedMonthly.add(Calendar.MONTH, 1)
        assertEquals(expectedMonthly.timeInMillis / 1000, armedSecond())

        // on a date: ten days from now at 10:45
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 10) }
        dialog = openDialog()
        choose(dialog, 4)
        click(dialog.findViewById<TextView>(R.id.option_date_value)!!)
        // The date row opens a DatePickerFragment under this tag instead of a plain dialog.
        val datePicker = activity.supportFragmentManager.findFragmentByTag("date-picker") as DatePickerFragment
        val dateDialog = datePicker.dialog as DatePickerDialog
        // The minimum date must not be later than now, so today and later stay selectable.
        assertTrue("no day before today", dateDialog.datePicker.minDate <= System.currentTimeMillis())
        dateDialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        ok(dateDialog)
        pickTime(dialog, 10, 45)
        ok(dialog)
        val once = stored()
        assertEquals(5, once.choice)
        // Cuts the stored milliseconds down to the whole minute in seconds: 10:45:37.250 becomes
        // 10:45:00, matching the picked time.
        assertEquals(at(day, 10, 45).timeInMillis / 1000, once.time / 1000 / 60 * 60)
        assertEquals(at(day, 10, 45).timeInMillis / 1000, armedSecond())

        // off
        dialog = openDialog()
        choose(dialog, 0)
        ok(dialog)
        assertEquals(1, stored().choice)
        assertTrue(alarms().scheduledAlarms.isEmpty())
    }

    private fun findNumberPicker(view: View): NumberPicker? {
        if (view is NumberPicker) return view
        // Depth-first through the children; the first NumberPicker found is returned, else null.
        if (view is ViewGroup) for (i in 0 until view.childCount) findNumberPicker(view.getChildAt(i))?.let { return it }
        return null
    }
}
