/*
 * Turns the global call-state callbacks in `QSCurrentCallHolder` into LiveData flags that a call
 * screen can observe. `init` installs its own lambdas on the holder and replaces any listeners
 * already there. Dialing or pick-up hides the pick-up button. Disconnect logs the end cause to
 * monitoring and flags that the activity should finish. `onCleared` removes only the listeners
 * this instance installed. Hang-up and pick-up requests from the UI go straight to the holder.
 */
package melnenix.Call.call

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import melnenix.Call.call.callholder.QSCurrentCallHolder
import melnenix.Monitoring.QSMonitoringLogType
import melnenix.QOSI

class QSCallViewModel: ViewModel() {
    val shouldHidePickUpButton : MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val shouldFinishActivity : MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }


    /**
     * LiveData's `value` setter must run on the main thread. This applies both here and inside the
     * callbacks, so the holder has to invoke them on the main thread.
     */
    init {
        // Init value
        shouldHidePickUpButton.value = false
        shouldFinishActivity.value = false

        // Add event listener from Current call holder to this view model
        QSCurrentCallHolder.onDialingState = {
            shouldHidePickUpButton.value = true
        }

        QSCurrentCallHolder.onDisconnectedState = {
            onCallDisconnectState(it)

            shouldFinishActivity.value = true
        }

        QSCurrentCallHolder.onPickedUpState = {
            shouldHidePickUpButton.value = true
        }
    }

    /**
     * These fields are declared after `init`, and initializers run in source order, so they
     * capture the lambdas `init` just installed. Moved above `init`, they would capture the
     * previous listeners instead.
     */
    private val dialingListener = QSCurrentCallHolder.onDialingState
    private val disconnectedListener = QSCurrentCallHolder.onDisconnectedState
    private val pickedUpListener = QSCurrentCallHolder.onPickedUpState

    /**
     * The identity checks (`===`) leave alone any listener a newer view model has since installed
     * on the shared holder.
     */
    override fun onCleared() {
        if (QSCurrentCallHolder.onDialingState === dialingListener) QSCurrentCallHolder.onDialingState = null
        if (QSCurrentCallHolder.onDisconnectedState === disconnectedListener) QSCurrentCallHolder.onDisconnectedState = null
        if (QSCurrentCallHolder.onPickedUpState === pickedUpListener) QSCurrentCallHolder.onPickedUpState = null
        super.onCleared()
    }

    fun onCallHangUp() {
        QSCurrentCallHolder.hangUp()
    }

    fun onCallPickUp() {
        QSCurrentCallHolder.pickUp()
    }

    /**
     * After this reset, a disconnect neither logs the end cause nor sets `shouldFinishActivity`.
     * `onCleared` then finds null rather than its own listener and skips that slot.
     */
    fun resetCallDisconnectState() {
        QSCurrentCallHolder.onDisconnectedState = null;
    }

    fun resetPickUpButtonVisibility() {
        shouldHidePickUpButton.value = false
    }

    /**
     * The end-cause text supplied with the disconnect callback is stored as a `call_endcause`
     * entry in the current monitoring session.
     */
    private fun onCallDisconnectState(endCause: String) {
        QOSI.addMonitoringLogToCurrentSession(logType = QSMonitoringLogType.call_endcause, logProperty = endCause)
    }


}
