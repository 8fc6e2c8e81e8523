package melnenix.Call.call

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import melnenix.QOSI

/**
 * Registered by QSCallActivity for QOSI.ACTION_LISTEN_END_OF_CALL, which the call tester broadcasts
 * when the call test ends on its side (the action's timeout, or the run stopped): the call screen is
 * then told to hang up and close.
 */
class QSEndOfCallTestReceiver(private val listener: QSEndOfCallListener) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == QOSI.ACTION_LISTEN_END_OF_CALL) {
            listener.onCallEnded()
        }
    }
}
