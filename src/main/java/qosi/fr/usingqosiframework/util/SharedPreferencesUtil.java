package qosi.fr.usingqosiframework.util;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Yes/no flags of the app (as "sprefs_disclaimer", the accepted disclaimer), kept in the app's default
 * shared preferences.
 */
public final class SharedPreferencesUtil {

    private SharedPreferencesUtil() {
    }

    /** Stores value under key; without a context (a dialog already detached) nothing is stored. */
    public static void saveValueToPreferences(Context context, String key, boolean value) {
        if (context == null) return;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /** The value stored under key, or defaultValue when none is (or there is no context). */
    public static boolean getValueFromPreferences(Context context, String key, boolean defaultValue) {
        if (context == null) return defaultValue;
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }
}
