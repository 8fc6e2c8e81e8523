/*
 * Receives telephony callbacks for the user's calls and keeps one current call in
 * QSCurrentCallHolder. When a call is added, it is registered with callCallback and stored as the
 * current call. If it is connecting, dialing or ringing, the call screen is opened. Each later
 * state change runs the matching holder hook, if one is set, and sends a broadcast with the state
 * and a timestamp. When a call is removed, it is unregistered and the holder is cleared.
 */
package melnenix.Call.call.service

import android.content.Intent
import android.telecom.Call
import android.telecom.InCallService
import android.util.Log

import qosi.fr.melnenix.R

import melnenix.Call.call.QSCallActivity
import melnenix.Call.call.QSCallState
import melnenix.Call.call.QSCallStateListener
import melnenix.Call.call.callholder.QSCurrentCallHolder

/**
 * This class takes care of receiving callbacks from the system about the user's calls.
 */
class QSInCallService : InCallService() {

    private var callStateListener: QSCallStateListener? = null

    override fun onCallAdded(call: Call) {
        super.onCallAdded(call)
        val allCalls=getCalls()
        // When more than one call exists, disconnect is requested on every call returned, which
        // may include the one just added; that call is still registered and stored below.
        if(allCalls.size>1){
            allCalls.forEach{
                it.disconnect()
            }
            getCalls()
        }
        // Registration comes before the state check, so calls added in any state still report
        // later transitions.
        call.registerCallback(callCallback)
        QSCurrentCallHolder.setCurrentCall(call)

        // A call added in any other state, such as STATE_HOLDING, only logs an error and opens no
        // screen.
        if (call.state == Call.STATE_CONNECTING || call.state == Call.STATE_DIALING || call.state == Call.STATE_RINGING) {
            // Bring out activity
            Log.d("QosiInCallService", "<<<<<<<<<< state : "+QSCallState.enumFromInt(call.state))

            val intent =
                QSCallActivity.makeCallActivityIntent(this, getString(R.string.activity_call_outgoing_call_label))
            // Starting an activity from a service context needs a new task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }else{
            Log.e("QosiInCallService", "<<<<<<<<<<Wrong call state : "+QSCallState.enumFromInt(call.state))
        }
    }

    override fun onCallRemoved(call: Call) {
        super.onCallRemoved(call)
        call.unregisterCallback(callCallback)
        Log.d("inCallService","We should end the call here |||||||| code(${call.details.disconnectCause.code} | label(${call.details.disconnectCause.label} | description(${call.details.disconnectCause.description} | reason(${call.details.disconnectCause.reason})\""  )
        // Any removed call clears the holder, even when a different call was stored after it.
        QSCurrentCallHolder.setCurrentCall(null)
    }

    override fun onCanAddCallChanged(canAddCall: Boolean) {
        Log.d("inCallService", "onCanAddCallChanged " + canAddCall)
        super.onCanAddCallChanged(canAddCall)
    }

    /**
     * One callback object is shared by every registered call, and each state change sends exactly
     * one broadcast.
     */
    private val callCallback = object : Call.Callback() {
        override fun onStateChanged(call: Call, state: Int) {
            val qosiIntent = Intent("fr.qosi.framework.listen_call_state")
            qosiIntent.putExtra("state", state)
            qosiIntent.putExtra("time", System.currentTimeMillis())
            // This lets receivers in stopped packages get the broadcast too.
            qosiIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            when (state) {
                Call.STATE_NEW -> {
                    Log.d("inCallService", "Call.STATE_NEW")
                }
                Call.STATE_DIALING -> {
                    Log.d("inCallService", "Call.STATE_DIALING")
                    QSCurrentCallHolder.onDialingState?.invoke()
                }
                Call.STATE_RINGING -> {
                    Log.d("inCallService", "Call.STATE_RINGING")
                }
                Call.STATE_HOLDING -> {
                    Log.d("inCallService", "Call.STATE_HOLDING")
                }
                Call.STATE_ACTIVE -> {
                    Log.d("inCallService", "Call.STATE_ACTIVE")
                    QSCurrentCallHolder.onPickedUpState?.invoke()
                }
                Call.STATE_DISCONNECTED -> {
                    // The hook gets text shaped like "Code=<code>|Reason=<reason>". Only this
                    // state adds the disconnectCauseCode extra.
                    QSCurrentCallHolder.onDisconnectedState?.invoke("Code="+call.details.disconnectCause.code.toString()+"|Reason="+call.details.disconnectCause.reason)
                    qosiIntent.putExtra("disconnectCauseCode",call.details.disconnectCause.code)
                }
                Call.STATE_SELECT_PHONE_ACCOUNT -> {
                    Log.d("inCallService", "Call.STATE_SELECT_PHONE_ACCOUNT")
                }
                Call.STATE_CONNECTING -> {
                    Log.d("inCallService", "Call.STATE_CONNECTING")
                }
                Call.STATE_DISCONNECTING -> {
                    Log.d("inCallService", "Call.STATE_DISCONNECTING")
                }
                Call.STATE_PULLING_CALL -> {
                    Log.d("inCallService", "Call.STATE_PULLING_CALL")
                }
                else -> {
                    Log.d("inCallService", "Unknown Call.STATE_XXX: " + state)
                }
            }
            // The broadcast is sent for every state, including unknown ones.
            this@QSInCallService.sendBroadcast(qosiIntent)
        }
    }
}
