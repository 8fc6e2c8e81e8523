/*
 * Mirrors the QOSI monitoring status into a LiveData of MonitoringState for the UI. At
 * construction it derives the starting state from the SDK and registers itself as the single
 * global status listener. SDK callbacks then post later states. The start and stop actions
 * delegate to the QOSI companion. Clearing the model unregisters it only if no newer listener has
 * replaced it.
 */
package qosi.fr.usingqosiframework.monitoring

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import melnenix.Monitoring.IQSMonitoringStatusListener
import melnenix.Monitoring.QSMonitoringSessionDuration
import melnenix.QOSI
import melnenix.TestModule.Model.Exceptions.QSGenericException

class BaseMonitoringViewModel: ViewModel(), IQSMonitoringStatusListener {

    val monitoringState: MutableLiveData<MonitoringState> by lazy { MutableLiveData<MonitoringState>() }

    /**
     * The states are posted rather than set, so observers receive them on the main thread, even
     * when this runs elsewhere.
     */
    init {
        /*
           define app global display state from QSMonitoring state
            */
        if (QOSI.Companion.isMonitoring()) {
            monitoringState.postValue(MonitoringState.MONITORING_STATE_TWO)
        } else if (QOSI.Companion.isMonitoring() == false
            && QOSI.Companion.isLastMonitoringSessionAvailable()) {
            monitoringState.postValue(MonitoringState.MONITORING_STATE_THREE)
        } else {
            monitoringState.postValue(MonitoringState.MONITORING_STATE_ONE)
        }
        // Registering overwrites any previous listener, so only the most recently built model gets
        // SDK callbacks.
        QOSI.monitoringStatusListener = this
    }

    /*
       *           IQSMonitoringStatusListener Override
    */
    override fun onLastSessionDestroyed() {
        monitoringState.postValue(MonitoringState.MONITORING_STATE_ONE)
    }

    override fun onMonitoringStarted() {
        monitoringState.postValue(MonitoringState.MONITORING_STATE_TWO)
    }

    override fun onMonitoringStopped() {
        monitoringState.postValue(MonitoringState.MONITORING_STATE_THREE)
    }

    /**
     * Goes to MONITORING_STATE_THREE only when a last session is still available, as the init
     * block does.
     */
    override fun onMonitoringExpired() {
        if (QOSI.Companion.isLastMonitoringSessionAvailable())
            monitoringState.postValue(MonitoringState.MONITORING_STATE_THREE)
        else monitoringState.postValue(MonitoringState.MONITORING_STATE_ONE)
    }

    override fun onCleared() {
        // The identity check keeps a listener registered by another instance from being removed.
        if (QOSI.monitoringStatusListener === this) {
            QOSI.monitoringStatusListener = null
        }
        super.onCleared()
    }

    fun isMonitoringStarting(): Boolean {
        return QOSI.Companion.isMonitoringStarting()
    }

    @Throws(QSGenericException::class)
    fun startMonitoring(duration: QSMonitoringSessionDuration) {
        QOSI.Companion.startMonitoring(QOSI.applicationContext, duration)
    }

    /**
     * When monitoring is active, this stops it and posts THREE directly. Otherwise it calls
     * reinitializeMonitoring and posts nothing itself.
     */
    fun handleStopButtonClick() {
        if (QOSI.Companion.isMonitoring()) {
            QOSI.Companion.stopMonitoring(QOSI.applicationContext)
            monitoringState.postValue(MonitoringState.MONITORING_STATE_THREE)
        } else {
            QOSI.Companion.reinitializeMonitoring()
        }
    }
}
