package qosi.fr.usingqosiframework.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

import melnenix.Utils.MyUtils;

/**
 * Small data helpers of the app.
 */
public final class DataUtil {

    /** SDK preference where the splash screen stores the history database size. */
    static final String HISTORY_DB_SIZE = "history_db_size";

    private DataUtil() {
    }

    /**
     * The locale the app's resources use (the first of the list from Android N), or the default
     * locale without a context.
     */
    public static Locale getCurrentLocale(Context context) {
        if (context == null) return Locale.getDefault();
        Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /**
     * The history database size the splash screen saved with MyUtils.savePreference (an Integer),
     * 0 when none is saved.
     */
    public static int getDbHistoricSize(Context context) {
        Object size = MyUtils.getPreference(context, HISTORY_DB_SIZE, 0);
        return size instanceof Number ? ((Number) size).intValue() : 0;
    }
}
