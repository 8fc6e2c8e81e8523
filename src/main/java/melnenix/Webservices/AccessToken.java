package melnenix.Webservices;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The back end's token of this device, kept in the SDK's own SharedPreferences file so that it
 * survives restarts. POST authenticate issues it; sign-in and sign-out calls replace it;
 * QSBackendAPIAuth sends it with every call. Every method accepts a null context (no token).
 */
public final class AccessToken {

    static final String PREFERENCES = "fr.qosi.framework.access_token";
    static final String KEY = "access_token";

    private AccessToken() {
    }

    public static void setToken(Context context, String token) {
        if (context == null) return;
        SharedPreferences.Editor editor = preferences(context).edit();
        if (token == null || token.isEmpty()) {
            editor.remove(KEY);
        } else {
            editor.putString(KEY, token);
        }
        editor.apply();
    }

    /** The stored token, or null when there is none. */
    public static String getAccessToken(Context context) {
        if (context == null) return null;
        return preferences(context).getString(KEY, null);
    }

    public static boolean hasToken(Context context) {
        return getAccessToken(context) != null;
    }

    public static void removeToken(Context context) {
        setToken(context, null);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
