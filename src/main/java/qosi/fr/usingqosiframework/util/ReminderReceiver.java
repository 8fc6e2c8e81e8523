/*
 * Posts a reminder notification when a broadcast with ACTION_NOTIFICATION_REMINDER arrives, then
 * calls TestReminder.scheduleNext, which reads the saved reminder and sets the next alarm or
 * cancels it. Tapping the notification opens SplashscreenActivity.
 */
package qosi.fr.usingqosiframework.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.splashscreen.SplashscreenActivity;

public class ReminderReceiver extends BroadcastReceiver {

    /**
     * TestReminder sets this action on the alarm intent; broadcasts with any other action are
     * ignored.
     */
    public static final String ACTION_NOTIFICATION_REMINDER = "3pp.action.notification.reminder";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action.equals(ACTION_NOTIFICATION_REMINDER)) {

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist from Android 8.0, and this id must match the "default" id given to
            // the builder below.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String CHANNEL_ID = "default";
                NotificationChannel channel = new NotificationChannel(
                        CHANNEL_ID, "YOUR_CHANNEL_NAME",
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
                mNotificationManager.createNotificationChannel(channel);
            }

            // Create the intent that fires when the user taps the notification
            Intent tapIntent = new Intent(context, SplashscreenActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing SplashscreenActivity in the task
            // instead of stacking a new copy.
            tapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, tapIntent, PendingIntent.FLAG_IMMUTABLE);

            final Notification notification = new NotificationCompat.Builder(context, "default")
                    .setSmallIcon(R.drawable.notif_logo)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.reminder_text))
                    .setContentIntent(pendingIntent)
                    .build();
            // Removes the notification once it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 100 makes a new reminder replace one still showing.
            mNotificationManager.notify(100, notification);

            // Rescheduling after posting keeps recurring reminders going; an on-date reminder now
            // past gets no new alarm.
            new TestReminder().scheduleNext();
        }
    }
}
