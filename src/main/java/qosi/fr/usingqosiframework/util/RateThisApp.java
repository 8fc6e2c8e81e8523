package qosi.fr.usingqosiframework.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import qosi.fr.usingqosiframework.R;

/**
 * The "rate this app" prompt of the home screen. Each launch of the home screen is counted; once the
 * app has been launched LAUNCHES_BEFORE_PROMPT times and installed for DAYS_BEFORE_PROMPT days, the
 * prompt offers to rate it in the store (then never again), later (the count and the days start
 * again) or never.
 */
public final class RateThisApp {

    static final String PREFERENCES = "rate_this_app";
    static final String KEY_FIRST_LAUNCH = "first_launch_time";
    static final String KEY_LAUNCH_COUNT = "launch_count";
    static final String KEY_OPT_OUT = "opt_out";

    static final int LAUNCHES_BEFORE_PROMPT = 7;
    static final long DAYS_BEFORE_PROMPT = 3;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private RateThisApp() {
    }

    /** Counts this launch and shows the prompt when it is due. */
    public static void launchRating(AppCompatActivity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences.getBoolean(KEY_OPT_OUT, false)) return;
        long now = System.currentTimeMillis();
        long firstLaunch = preferences.getLong(KEY_FIRST_LAUNCH, 0);
        if (firstLaunch == 0) firstLaunch = now;
        int launches = preferences.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        preferences.edit().putLong(KEY_FIRST_LAUNCH, firstLaunch).putInt(KEY_LAUNCH_COUNT, launches).apply();

        if (launches >= LAUNCHES_BEFORE_PROMPT && now - firstLaunch >= DAYS_BEFORE_PROMPT * DAY_MS) {
            showPrompt(activity, preferences);
        }
    }

    private static void showPrompt(AppCompatActivity activity, SharedPreferences preferences) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.rate_title, activity.getString(R.string.app_name)))
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                    preferences.edit().putBoolean(KEY_OPT_OUT, true).apply();
                    openStore(activity);
                })
                .setNeutralButton(R.string.rate_later, (dialog, which) ->
                        preferences.edit().remove(KEY_FIRST_LAUNCH).remove(KEY_LAUNCH_COUNT).apply())
                .setNegativeButton(R.string.rate_never, (dialog, which) ->
                        preferences.edit().putBoolean(KEY_OPT_OUT, true).apply())
                .show();
    }

    /** The app's page in the store app of the device, if there is one. */
    private static void openStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no store app on this device: nothing to open
        }
    }
}
