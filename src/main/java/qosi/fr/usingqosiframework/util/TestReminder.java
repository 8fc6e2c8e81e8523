package qosi.fr.usingqosiframework.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import qosi.fr.usingqosiframework.base.QosiApp;

/**
 * Computes the next reminder time from the stored Reminder and arms one exact alarm that targets
 * ReminderReceiver.
 */
public class TestReminder {

    public void scheduleIfNeeded() {

        QosiApp app = QosiApp.get();
        // Skips scheduling so an alarm that is already pending is not reset.
        if (! isReminderScheduled(app)) {
            scheduleNext();
        }
    }

    public void scheduleNext() {

        QosiApp app = QosiApp.get();
        Reminder reminder = Preferences.get(app, new Reminder.Reader());

        // Choice 1 means reminders are off.
        if (reminder == null || reminder.getChoice() == Reminder.OFF) {
            // no reminder
            cancelPending();
            return;
        }

        int recurrence = reminder.getChoice();

        Calendar c = Calendar.getInstance();
        switch (recurrence) {
            case Reminder.OFF:
                cancelPending();
                return;

            // Choice 2 fires at the next full hour. At 14:37 the alarm is set for 15:00:00.
            case Reminder.IN_ONE_HOUR:
                // reminder in one hour
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);

                // set calendar to next slot
                c.add(Calendar.HOUR_OF_DAY, 1);
                break;
            // Daily: uses the stored hour and minute, moved one day ahead when now is after
            // today's HH:MM (the stored date itself may lie ahead: the time picker moves a past
            // time to tomorrow).
            case Reminder.DAILY:
                // daily reminder

                long millis = reminder.getTime();
                Calendar next = Calendar.getInstance();
                next.setTimeInMillis(millis);
                next.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE), 0);
                next.set(Calendar.MILLISECOND, 0);

                // add day if needed
                if (c.after(next)) c.add(Calendar.DAY_OF_MONTH, 1);

                // update time
                c.set(Calendar.HOUR_OF_DAY, next.get(Calendar.HOUR_OF_DAY));
                c.set(Calendar.MINUTE, next.get(Calendar.MINUTE));
                c.set(Calendar.SECOND, 0);
                break;
            // Monthly: uses getDay with the stored hour and minute, and adds a month when now is
            // after that point of the current month. Calendar is lenient by default, so day 31 in
            // April rolls over to 1 May.
            case Reminder.MONTHLY:
                int dayOfMonth = reminder.getDay();

                millis = reminder.getTime();
                next = Calendar.getInstance();
                next.setTimeInMillis(millis);
                next.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), dayOfMonth, next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE), 0);
                next.set(Calendar.MILLISECOND, 0);

                // add month if needed
                if (c.after(next)) c.add(Calendar.MONTH, 1);

                // set expected calendar fields
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                c.set(Calendar.HOUR_OF_DAY, next.get(Calendar.HOUR_OF_DAY));
                c.set(Calendar.MINUTE, next.get(Calendar.MINUTE));
                c.set(Calendar.SECOND, 0);

                break;
            // One-time: uses the stored instant with seconds cleared. A past instant schedules
            // nothing and leaves any pending alarm in place.
            case Reminder.ON_DATE:
                // one time reminder
                millis = reminder.getTime();
                c.setTimeInMillis(millis);
                c.set(Calendar.SECOND, 0);

                Calendar now = Calendar.getInstance();
                if (now.after(c)) {
                    // in the past
                    return;
                }
                break;
        }

        PendingIntent reminderPendingIntent = getPendingIntent(app);
        AlarmManager alarmMgr = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; an alarm that falls due during sleep is delivered at the
        // next wake.
        alarmMgr.setExact(AlarmManager.RTC,
                c.getTimeInMillis(), reminderPendingIntent);
    }

    public void cancelPending() {
        QosiApp app = QosiApp.get();
        PendingIntent reminderPendingIntent = getPendingIntent(app);
        AlarmManager alarmMgr = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(reminderPendingIntent);
        reminderPendingIntent.cancel();
    }

    private PendingIntent getPendingIntent(QosiApp app) {

        // create intent on reception to alarm
        Intent intent = new Intent(app, ReminderReceiver.class);
        intent.setAction(ReminderReceiver.ACTION_NOTIFICATION_REMINDER);

        // Request code 0 with the same action makes scheduling, cancelling and the scheduled check
        // share one PendingIntent. FLAG_CANCEL_CURRENT replaces any existing one.
        return PendingIntent.getBroadcast(app, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private boolean isReminderScheduled(QosiApp app) {

        final Intent intent = new Intent(app, ReminderReceiver.class);
        intent.setAction(ReminderReceiver.ACTION_NOTIFICATION_REMINDER);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so null means no
        // alarm is pending.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(app, 0, intent,
                PendingIntent.FLAG_NO_CREATE);
        return pendingIntent != null;
    }
}
