package qosi.fr.usingqosiframework.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/** Run-time permissions: the ones the app asks for at start, checks and requests. */
public final class PermissionUtil {

    /**
     * Asked for at start (splash screen): the phone state (network technology, operator) and the
     * precise location of the measures.
     */
    public static String[] mEuroconsumersPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    private PermissionUtil() {
    }

    /** True when activity holds every one of permissions. */
    public static boolean checkMultiplePermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests permission for activity; the answer comes with requestCode to the
     * onRequestPermissionsResult of the activity's fragment that takes answers (an
     * OnRequestPermissionsResultCallback, such as the home test tab), else of the activity.
     * finishActivity says whether a refusal should close the screen (the caller shows
     * PermissionDeniedDialog.newInstance(finishActivity) then).
     */
    public static void requestPermission(FragmentActivity activity, int requestCode, String permission, boolean finishActivity) {
        if (activity == null) return;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                fragment.requestPermissions(new String[]{permission}, requestCode);
                return;
            }
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /** True when permission is among permissions and granted in the matching grantResults. */
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
        if (permissions == null || grantResults == null) return false;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }
}
