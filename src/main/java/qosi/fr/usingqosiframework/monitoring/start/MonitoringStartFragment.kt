package qosi.fr.usingqosiframework.monitoring.start

import android.util.Log
import melnenix.TestModule.Model.Exceptions.QSGenericException

/**
 * The app's monitoring start screen: the start button starts monitoring for the duration chosen
 * with the chips. If the SDK refuses to start (QSGenericException), the failure is logged and the
 * screen stays as it is.
 */
class MonitoringStartFragment : BaseMonitoringStartFragment() {

    override fun onStartButtonClicked() {
        try {
            startMonitoring()
        } catch (e: QSGenericException) {
            Log.w(TAG, "monitoring could not start", e)
        }
    }

    companion object {
        private const val TAG = "MonitoringStartFragment"
    }
}
