package qosi.fr.qosiui.Test

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.Executors
import melnenix.Database.room.Entities.QSScenario
import melnenix.TestModule.Model.QSActionType
import melnenix.TestModule.Model.QSBitrateUnit
import melnenix.TestModule.Model.QSScenarioType
import melnenix.TestModule.Model.QSTestMetrics
import melnenix.TestModule.Model.QSTestStatus
import melnenix.Webservices.Managers.QSScenarioManager
import qosi.fr.qosiui.R

/**
 * State of the running-test screen: loads the stored scenario of a type, and tracks the
 * timeline during a run. The timeline has one step per distinct measuring action type of the
 * scenario, in the order they first appear (wait actions measure nothing and get no step); the
 * first action of a type moves the timeline to its step, later ones of the same type stay on it.
 * Steps count from 1; 0 means that no step has started.
 */
class ScenarioViewModel(app: Application) : AndroidViewModel(app) {

    private var scenarioLiveData: MutableLiveData<QSScenario>? = null
    private var distinctActions: List<QSActionType> = emptyList()
    private val startedTypes = mutableSetOf<QSActionType>()
    private var currentStep = 0
    private var finishedActionCount = 0

    var bitrateUnit: QSBitrateUnit = QSBitrateUnit.mbps

    /**
     * The stored scenario of this type (QSScenarioManager.getScenariosByType: the active one of
     * the last download), read off the main thread and posted once. Nothing is posted when no
     * scenario of the type is stored. Later calls return the same LiveData whatever the type.
     */
    fun getScenarioMutableLiveData(type: QSScenarioType): LiveData<QSScenario> {
        scenarioLiveData?.let { return it }
        val liveData = MutableLiveData<QSScenario>()
        scenarioLiveData = liveData
        loader.execute {
            val scenario = try {
                QSScenarioManager.newInstance().getScenariosByType(type).firstOrNull()
            } catch (e: RuntimeException) {
                Log.e(TAG, "cannot read the scenarios of type $type", e)
                null
            }
            if (scenario == null) Log.e(TAG, "no stored scenario of type $type")
            else liveData.postValue(scenario)
        }
        return liveData
    }

    /** Prepares the timeline from the loaded scenario: its distinct action types, no step started. */
    fun init() {
        distinctActions = scenarioLiveData?.value?.actions
            ?.mapNotNull { it.type }
            ?.filter { it != QSActionType.wait }
            ?.distinct()
            ?: emptyList()
        reset()
    }

    fun getDistinctActions(): List<QSActionType> = distinctActions

    fun getDistinctActionCount(): Int = distinctActions.size

    /**
     * True for the first action of a type on the timeline in this cycle: the current step
     * becomes that type's step. False for a type already started, or one without a step.
     */
    fun shouldIncrementTimeline(type: QSActionType): Boolean {
        val index = distinctActions.indexOf(type)
        if (index < 0 || !startedTypes.add(type)) return false
        currentStep = index + 1
        return true
    }

    fun getCurrentStep(): Int = currentStep

    /** Back to no step started (a new cycle begins). */
    fun reset() {
        startedTypes.clear()
        currentStep = 0
        finishedActionCount = 0
    }

    /** Counts a finished action (after its label was taken). */
    fun finishedAction() {
        finishedActionCount++
    }

    fun getFinishedActionCount(): Int = finishedActionCount

    /**
     * What the timeline shows once an action finished: its bitrate in [bitrateUnit] for transfer
     * tests, its mean round trip in ms for latency tests, its duration in s for the others, or
     * the failure when the status is not ok. None for a wait, which has no step: the step
     * current during it keeps its label.
     */
    fun getLabel(type: QSActionType, status: QSTestStatus?, metrics: QSTestMetrics?): String? {
        val app = getApplication<Application>()
        if (type == QSActionType.wait) return null
        when (status) {
            QSTestStatus.ok -> Unit
            QSTestStatus.timeout -> return app.getString(R.string.QosiUI_Test_Label_Timeout)
            QSTestStatus.offline -> return app.getString(R.string.QosiUI_Test_Label_Offline)
            else -> return app.getString(R.string.QosiUI_Test_Label_Failed)
        }
        val m = metrics ?: return ""
        return when (type) {
            QSActionType.download, QSActionType.request, QSActionType.uploadGenerated, QSActionType.uploadEmbedded ->
                String.format("%.2f %s", m.averageBitrate.intoUnit(bitrateUnit), bitrateUnit.getLocalizedShortName(app))
            QSActionType.latency, QSActionType.ping, QSActionType.pingTCP ->
                String.format("%d ms", if (m.avgTime > 0f) Math.round(m.avgTime).toLong() else m.elapsedTime)
            else -> String.format("%.1f s", m.elapsedTime / 1000.0)
        }
    }

    companion object {
        private const val TAG = "ScenarioViewModel"
        private val loader = Executors.newSingleThreadExecutor { r ->
            Thread(r, "qosiui-scenario").apply { isDaemon = true }
        }
    }
}
