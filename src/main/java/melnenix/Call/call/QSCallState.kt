package melnenix.Call.call

import android.telecom.Call

/**
 * Names for the android.telecom.Call.STATE_* codes, for logs.
 */
enum class QSCallState(val code: Int) {
    NEW(Call.STATE_NEW),
    DIALING(Call.STATE_DIALING),
    RINGING(Call.STATE_RINGING),
    HOLDING(Call.STATE_HOLDING),
    ACTIVE(Call.STATE_ACTIVE),
    DISCONNECTED(Call.STATE_DISCONNECTED),
    SELECT_PHONE_ACCOUNT(Call.STATE_SELECT_PHONE_ACCOUNT),
    CONNECTING(Call.STATE_CONNECTING),
    DISCONNECTING(Call.STATE_DISCONNECTING),
    PULLING_CALL(Call.STATE_PULLING_CALL),
    AUDIO_PROCESSING(Call.STATE_AUDIO_PROCESSING),
    SIMULATED_RINGING(Call.STATE_SIMULATED_RINGING);

    companion object {

        /**
         * Returns the state with this code, or null for a code Android does not define.
         */
        @JvmStatic
        fun enumFromInt(state: Int): QSCallState? {
            for (callState in values()) if (callState.code == state) return callState
            return null
        }
    }
}
