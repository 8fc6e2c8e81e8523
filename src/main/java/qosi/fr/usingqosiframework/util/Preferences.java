package qosi.fr.usingqosiframework.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Typed values in the app's default SharedPreferences, the store the settings screen
 * (PreferenceFragmentCompat) uses, so a value saved here is what the settings show and react to.
 */
public final class Preferences {

    /** Reads one typed value; answers null when it is not stored. */
    public interface Reader<T> {
        T read(Context context, SharedPreferences preferences);
    }

    /** A value that writes itself. */
    public interface Writable {
        void write(Context context, SharedPreferences.Editor editor);
    }

    private Preferences() {
    }

    public static SharedPreferences of(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The stored value, or null when none is stored or there is no context. */
    public static <T> T get(Context context, Reader<T> reader) {
        if (context == null) return null;
        return reader.read(context, of(context));
    }

    /** Stores value (listeners of the preferences are told at once). Does nothing without a context. */
    public static void save(Context context, Writable value) {
        if (context == null) return;
        SharedPreferences.Editor editor = of(context).edit();
        value.write(context, editor);
        editor.apply();
    }
}
