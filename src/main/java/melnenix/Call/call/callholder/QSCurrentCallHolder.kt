/*
 * Process-wide holder for the active telecom `Call` and the three UI callbacks. `hangUp` and
 * `pickUp` act on whatever call `setCurrentCall` last stored, and do nothing while it is null.
 */
package melnenix.Call.call.callholder

import android.telecom.Call
import android.util.Log

object QSCurrentCallHolder {
    var onDisconnectedState : ((String) -> Unit )? = null
    var onDialingState : (() -> Unit )? = null
    var onPickedUpState : (() -> Unit )? = null

    internal var currentCall : Call? = null

    val setCurrentCall : (call: Call?) -> Unit = {
        currentCall = it
    }

    fun hangUp() {
        Log.d("callHolder", "======= hangUp() ==========")
        // If the call state is ringing
        if (currentCall?.state == Call.STATE_RINGING) {
            // A ringing call is rejected rather than disconnected. `false` means no text message
            // is sent.
            currentCall?.reject(false,"")
        }
        else {
            currentCall?.disconnect()
        }
    }

    fun pickUp() {
        Log.d("callHolder", "======= pickUp() ==========")
        // Answers with the video state that the call itself reports.
        currentCall?.answer(currentCall!!.details.videoState)
    }

}
