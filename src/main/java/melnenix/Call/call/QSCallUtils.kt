/*
 * Asks the user to make this app the default phone app once READ_PHONE_STATE is granted. If the
 * permission is missing, the method either requests it or does nothing, and the dialer check is
 * skipped on that call. So the dialer prompt appears only on a call made after the permission is
 * held. Results come back through the activity's own result callbacks, keyed by the request codes
 * below. A null activity makes the method do nothing.
 */
package melnenix.Call.call

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.telecom.TelecomManager
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class QSCallUtils {
    companion object {
        /**
         * Request codes the activity receives back in its result callbacks, so it can tell which
         * request produced a given answer.
         */
        const val REQUEST_CODE_SET_DEFAULT_DIALER = 1234
        const val REQUEST_CODE_SMS_PERMISSION = 1112
        const val REQUEST_CODE_READ_PHONE_STATE_PERMISSION = 1111

        /**
         * Silences lint's API-level check for the telecom calls below.
         */
        @SuppressLint("NewApi")
        fun performDefaultDialerCheck(activity: Activity?) {

            if (activity != null) {

                val permissionReadPhoneStateCheckResult: Int = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                if (permissionReadPhoneStateCheckResult != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)) {}
                    else {
                        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_PHONE_STATE), REQUEST_CODE_READ_PHONE_STATE_PERMISSION)
                    }
                }
                else {
                    val telecomManager = activity.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
                    // Compares this app's package name with the package the system reports as the
                    // current default dialer.
                    val isAlreadyDefaultPhoneApp = activity.packageName == telecomManager.defaultDialerPackage


                    if (isAlreadyDefaultPhoneApp) Log.d("callutils", "isAlreadyDefaultDialer")
                    else {
                        val changeDefaultDialer = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                        .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, activity.packageName)
                        // The user's choice returns through the activity's `onActivityResult` with
                        // `REQUEST_CODE_SET_DEFAULT_DIALER`.
                        activity.startActivityForResult(changeDefaultDialer, REQUEST_CODE_SET_DEFAULT_DIALER)
                    }

                }
            }


        }
    }
}
