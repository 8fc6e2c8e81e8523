package melnenix.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.File;
import java.util.Date;

/**
 * Static helpers of the SDK: typed values kept in the SDK's SharedPreferences file (with a read
 * path into the file of the old version), Huawei detection, the current date and screenshot
 * clean-up.
 */
public final class MyUtils {

    /**
     * Key of the map a network manager sends to its observers when airplane mode changes; the
     * value is the new Boolean state.
     */
    public static final String AIRPLANE_MODE_CHANGED = "AIRPLANE_MODE_CHANGED";

    // Same literals as QOSI.qosiPreferenceName / QOSI.qosiPreferenceNameLegacy, see the helpers
    // below.
    private static final String PREFERENCE_NAME_LEGACY = "fr.qosi.framework.preferences";

    private MyUtils() {
    }

    /**
     * Name of the current preferences file: the legacy name followed by the package name, as
     * QOSI.init makes QOSI.qosiPreferenceName.
     */
    private static String preferenceName(Context context) {
        return PREFERENCE_NAME_LEGACY + context.getPackageName();
    }

    /**
     * Name of the preferences file of the old version, QOSI.qosiPreferenceNameLegacy.
     */
    private static String legacyPreferenceName() {
        return PREFERENCE_NAME_LEGACY;
    }

    /**
     * Stores a Boolean, Integer, Long, Float or String as that type and an enum as its name. A
     * null value removes the key. Does nothing without a context.
     *
     * @throws IllegalArgumentException for any other type of value
     */
    public static void savePreference(Context context, String key, Object value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName(context), Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Enum) {
            editor.putString(key, ((Enum<?>) value).name());
        } else {
            throw new IllegalArgumentException("cannot store a " + value.getClass().getName() + " under " + key);
        }
        editor.apply();
    }

    /**
     * The value stored under key, with the type it was stored with, or defaultValue when the key
     * is absent or there is no context.
     */
    public static Object getPreference(Context context, String key, Object defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return read(context.getSharedPreferences(preferenceName(context), Context.MODE_PRIVATE), key, defaultValue);
    }

    /**
     * Same as getPreference, in the preferences file of the old version.
     */
    public static Object getLegacyPreference(Context context, String key, Object defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return read(context.getSharedPreferences(legacyPreferenceName(), Context.MODE_PRIVATE), key, defaultValue);
    }

    public static void removePreference(Context context, String key) {
        savePreference(context, key, null);
    }

    private static Object read(SharedPreferences preferences, String key, Object defaultValue) {
        Object value = preferences.getAll().get(key);
        return value != null ? value : defaultValue;
    }

    /**
     * True on Huawei devices, which get the HMS location manager instead of the Google one.
     */
    public static boolean isHuaweiBrand() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "huawei".equalsIgnoreCase(Build.BRAND);
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    /**
     * Deletes the screenshot file at path; true only if a file was deleted.
     */
    public static boolean deleteScreenshot(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
