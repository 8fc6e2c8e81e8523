package qosi.fr.qosiui.Results

import qosi.fr.qosiui.History.QSHistoryDetailsViewModel
import qosi.fr.qosiui.Test.QSTestResultItem
import melnenix.Database.room.Entities.QSCycle
import melnenix.Database.room.Entities.QSScenario
import melnenix.TestModule.Model.QSActionType
import melnenix.TestModule.Model.QSBitrateUnit
import melnenix.TestModule.Model.QSTestStatus
import melnenix.Webservices.Managers.QSScenarioManager

/** This class is used to calculate the score in the app (from the global results) */
class QSScore {
    /**
     * Tag string; no logging in this class uses it.
     */
    private val TAG = "QSScore"

    //The list of item result on which the score is calculated.
    var resultQS: ArrayList<QSTestResultItem> = ArrayList()
    //The score configuration
    var scenario: QSScenario?

    // region Life cycle

    /** Used for the score test's results */
    constructor(resultQS: ArrayList<QSTestResultItem>, scenario: QSScenario?){
        // Stored as given, not copied.
        this.resultQS = resultQS
        this.scenario = scenario
    }

    /** Used for a cycle's results */
    constructor(cycle: QSCycle) {
        val scenarioManager = QSScenarioManager.newInstance()
        // Scenario Id
        val scenarioId = cycle.scenarioId!!
        this.scenario = scenarioManager.getScenarioFromLocalStorage(scenarioId)

        // If the view model yields no items, resultQS stays empty and value stays null.
        QSHistoryDetailsViewModel(cycle).itemQS?.let {
            this.resultQS = it
        }
    }

    // endregion Life cycle

    // region Values

    /** The QS Score */
    var value: Int? = null
        get() {
            // return if value has been initialized
            field?.let {
                return it
            }
            // Get for each test their type
            val download = resultQS.filter { it.actionType == QSActionType.download }
            val upload = resultQS.filter { it.actionType == QSActionType.uploadEmbedded || it.actionType == QSActionType.uploadGenerated }
            val youtube = resultQS.filter { it.actionType == QSActionType.web  }
            val streamer = resultQS.filter { it.actionType == QSActionType.stream || it.actionType == QSActionType.youtube || it.actionType == QSActionType.streaming }
            // A score needs at least one download, one upload and one web result plus a scenario.
            // Streaming results are optional.
            if (download.count() != 0 && upload.count() != 0 && youtube.count() != 0 && scenario != null) {
                // Get sums of bitrate for each type of tests
                var downloadBitrate = 0.0
                // Every result is counted, but only ok or timeout results add bitrate, so other
                // results pull the average down. Example: 10000 kbps ok plus one error gives 5000.
                var realCount = 0
                download.forEach {
                    realCount++
                    if (it.status == QSTestStatus.ok || it.status == QSTestStatus.timeout) {
                        downloadBitrate += it.metrics.averageBitrate.intoUnit(QSBitrateUnit.kbps)
                    }
                }

                var uploadBitrate = 0.0
                var realCountUp = 0
                upload.forEach {
                    realCountUp++
                    if (it.status == QSTestStatus.ok || it.status == QSTestStatus.timeout) {
                        uploadBitrate += it.metrics.averageBitrate.intoUnit(QSBitrateUnit.kbps)
                    }
                }

                val actionsYoutube: List<Long?> = this.scenario!!.actions.filter { it.type == QSActionType.web }.map { it.defaultConfiguration?.timeout }
                var youtubeTimeTotal = 0.0
                var actionsCount = 0
                var realCountYt = 0
                youtube.forEach {
                    realCountYt++
                    val youtubeTimeout: Long? = if (actionsCount>=actionsYoutube.count()) actionsYoutube.lastOrNull() else actionsYoutube[actionsCount]
                    if (youtubeTimeout == null) {
                        youtubeTimeTotal = 0.0
                    } else {
                        actionsCount++
                        if (it.status == QSTestStatus.ok) {

                            // times(1.0) forces floating-point division. Example: elapsedTime 2000
                            // with timeout 10 gives 1 - 2000/10000 = 0.8. Only ok results add to
                            // the total, but all are counted in the average.
                            youtubeTimeTotal += 1 - ((it.metrics.elapsedTime.times(1.0)) / ((1000).times(youtubeTimeout)))
                        }
                    }
                }
                val actionsStream = this.scenario!!.actions.filter { it.type == QSActionType.stream || it.type == QSActionType.youtube || it.type == QSActionType.streaming }.map { it.defaultConfiguration?.timeout }

                var streamerTimeTotal = 0.0
                var actionsCountSt = 0
                var realCountSt = 0
                streamer.forEach {
                    realCountSt++
                    var streamerTimeout: Long? = null
                    // last() throws on an empty list. That is caught here and treated as a missing
                    // timeout.
                    try {
                        streamerTimeout = if (actionsCountSt>=actionsStream.count()) actionsStream.last() else actionsStream[actionsCountSt]
                    }  catch (ke: Exception) {
                        print(ke.message)
                        streamerTimeout = null
                    }
                    if (streamerTimeout == null) {
                        streamerTimeTotal = 0.0
                    } else {
                        actionsCountSt++
                        if (it.status == QSTestStatus.ok) {
                            streamerTimeTotal += 1 - ((it.metrics.elapsedTime.times(1.0)) / ((1000).times(streamerTimeout)))
                        }
                    }
                }
                // Get the test's average bitrate by dividing the tests bitrate sum by the number of tests for this type (download)
                downloadBitrate = if (realCount>0) downloadBitrate / realCount else 0.0
                // Get the test's average bitrate by dividing the tests bitrate sum by the number of tests for this type (upload)
                uploadBitrate = if (realCountUp>0) uploadBitrate / realCountUp else 0.0
                // Get the test's average time for web tests
                youtubeTimeTotal = if (realCountYt>0) youtubeTimeTotal / realCountYt else 0.0
                // Get the test's average time for streaming tests
                streamerTimeTotal = if (realCountSt>0) streamerTimeTotal / realCountSt else 0.0
                // Example: download 6000 and upload 3000 weigh to 5000, and web scores 0.8, so the
                // score is 4000. With streaming 0.6 it becomes 5000 × 1.4 / 2 = 3500, and with a
                // failed stream 5000 × 0.8 / 2 = 2000. toInt() truncates.
                if (actionsCountSt == 0) { //no streaming test
                    value = (((((2 * downloadBitrate) / 3) + (uploadBitrate / 3)) * (youtubeTimeTotal + streamerTimeTotal)).toInt())
                    return value
                }
                value = (((((2 * downloadBitrate) / 3) + (uploadBitrate / 3)) * (youtubeTimeTotal + streamerTimeTotal) / 2).toInt())
                return value
            } else {
                return null
            } // missing test
        }

    // endregion Values
}
