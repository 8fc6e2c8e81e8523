package melnenix.Call.call

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import melnenix.QOSI

/**
 * Receiver of the call-state broadcasts QSInCallService sends on each state change of the call
 * (QOSI.ACTION_LISTEN_CALL_STATE, extras "state" — an android.telecom.Call.STATE_* code —, "time" in
 * epoch milliseconds and, for the disconnected state only, "disconnectCauseCode" — an
 * android.telecom.DisconnectCause code, see QSCallDisconnectReason). The call tester listens
 * through one.
 */
abstract class QSCallStateListener : BroadcastReceiver() {

    /** [disconnectCauseCode] is null except for the disconnected state. */
    abstract fun onCallStateChanged(state: Int, time: Long, disconnectCauseCode: Int?)

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != QOSI.ACTION_LISTEN_CALL_STATE) return
        val state = intent.getIntExtra(EXTRA_STATE, -1)
        val time = intent.getLongExtra(EXTRA_TIME, System.currentTimeMillis())
        val cause = if (intent.hasExtra(EXTRA_DISCONNECT_CAUSE_CODE)) intent.getIntExtra(EXTRA_DISCONNECT_CAUSE_CODE, 0) else null
        onCallStateChanged(state, time, cause)
    }

    /** Listens from now on (broadcasts of this app only). */
    fun register(context: Context) {
        val filter = IntentFilter(QOSI.ACTION_LISTEN_CALL_STATE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(this, filter)
        }
    }

    /** Stops listening; does nothing when not registered. */
    fun unregister(context: Context) {
        try {
            context.unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
            // not registered
        }
    }

    companion object {
        const val EXTRA_STATE = "state"
        const val EXTRA_TIME = "time"
        const val EXTRA_DISCONNECT_CAUSE_CODE = "disconnectCauseCode"
    }
}
