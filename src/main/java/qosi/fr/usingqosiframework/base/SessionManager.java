package qosi.fr.usingqosiframework.base;

import android.content.Context;
import android.content.SharedPreferences;

import melnenix.TestModule.Model.QSBitrateUnit;

/**
 * The user's session settings, kept in the app's preferences: so far the unit bitrates are shown
 * in during a test (Mbps unless set).
 */
public class SessionManager {

    static final String PREFERENCES = "qosi_session";
    static final String KEY_UNIT = "bitrate_unit";

    private static SessionManager instance;

    private final Context application;
    private final SharedPreferences preferences;

    private SessionManager(Context context) {
        application = context.getApplicationContext();
        preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The one of the application (a new one if the application changed, as between tests). */
    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    /** The bitrate unit of the running-test screen; Mbps when none (or an unknown one) is stored. */
    public QSBitrateUnit getUnit() {
        String name = preferences.getString(KEY_UNIT, null);
        if (name != null) {
            try {
                return QSBitrateUnit.valueOf(name);
            } catch (IllegalArgumentException ignored) {
                // a unit of another version: the default below
            }
        }
        return QSBitrateUnit.mbps;
    }

    public void setUnit(QSBitrateUnit unit) {
        preferences.edit().putString(KEY_UNIT, unit.name()).apply();
    }
}
