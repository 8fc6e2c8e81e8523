package qosi.fr.qosiui.Results

import java.util.Date
import melnenix.Database.room.Entities.QSActionConfiguration
import melnenix.Database.room.Entities.QSActionFactory
import melnenix.Database.room.Entities.QSScenario
import melnenix.TestModule.Model.QSActionType
import melnenix.TestModule.Model.QSActionType.download
import melnenix.TestModule.Model.QSActionType.stream
import melnenix.TestModule.Model.QSActionType.uploadGenerated
import melnenix.TestModule.Model.QSActionType.web
import melnenix.TestModule.Model.QSScenarioType
import melnenix.TestModule.Model.QSTestMetrics
import melnenix.TestModule.Model.QSTestStatus
import melnenix.TestModule.Model.QSTestStatus.failed
import melnenix.TestModule.Model.QSTestStatus.ok
import melnenix.TestModule.Model.QSTestStatus.timeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import qosi.fr.qosiui.Test.QSTestResultItem

/**
 * QSScore's rules, on the worked examples of its comments: (2·dl + ul) / 3 in kbps, times the web
 * factor (1 − elapsed / timeout of ok pages), or times (web + streaming) / 2 with streaming.
 */
class QSScoreTest {

    /** A scenario whose actions have these default timeouts (s). */
    private fun scenario(vararg actions: Pair<QSActionType, Long>) = QSScenario(1, "scenario", QSScenarioType.FULLTEST).apply {
        this.actions = ArrayList(actions.map { (type, timeout) ->
            QSActionFactory().apply {
                this.type = type
                defaultConfiguration = QSActionConfiguration(0, null, timeout, 0, false, true, null)
            }
        })
    }

    private val full = scenario(download to 15L, uploadGenerated to 15L, web to 10L, stream to 20L)

    /** A transfer at [kbps] for 8 s. */
    private fun transfer(type: QSActionType, kbps: Long, status: QSTestStatus = ok) =
        QSTestResultItem(type, status, QSTestMetrics(Date(0)).apply { elapsedTime = 8000; dataTransfered = kbps * 1000 })

    private fun timed(type: QSActionType, ms: Long, status: QSTestStatus = ok) =
        QSTestResultItem(type, status, QSTestMetrics(Date(0)).apply { elapsedTime = ms })

    private fun score(scenario: QSScenario?, vararg items: QSTestResultItem) = QSScore(arrayListOf(*items), scenario).value

    @Test
    fun transfersAreWeightedAndScaledByTheWebAndStreamingFactors() {
        // download 6000 and upload 3000 weigh 5000; a page of 2 s out of 10 gives 0.8: 4000
        val items = arrayListOf(transfer(download, 6000), transfer(uploadGenerated, 3000), timed(web, 2000))
        val score = QSScore(items, full)
        assertEquals(4000, score.value)
        // the value, once computed, stays
        items.clear()
        assertEquals(4000, score.value)

        // with a stream of 8 s out of 20 (0.6): 5000 × (0.8 + 0.6) / 2
        assertEquals(3500, score(full, transfer(download, 6000), transfer(uploadGenerated, 3000), timed(web, 2000), timed(stream, 8000)))
        // a failed stream counts as 0: 5000 × 0.8 / 2
        assertEquals(2000, score(full, transfer(download, 6000), transfer(uploadGenerated, 3000), timed(web, 2000), timed(stream, 8000, failed)))
        // a stream in a scenario without streaming action counts as no streaming
        val noStreamAction = scenario(download to 15L, uploadGenerated to 15L, web to 10L)
        assertEquals(4000, score(noStreamAction, transfer(download, 6000), transfer(uploadGenerated, 3000), timed(web, 2000), timed(stream, 8000)))
    }

    @Test
    fun everyResultCountsInTheAveragesButOnlyMeasuredOnesAddToThem() {
        // 10000 ok plus one error: download 5000; with upload 2000 the weight is 4000; × 0.8
        assertEquals(3200, score(full, transfer(download, 10000), transfer(download, 0, failed), transfer(uploadGenerated, 2000), timed(web, 2000)))
        // a timed-out transfer still adds its bitrate
        assertEquals(3200, score(full, transfer(download, 10000, timeout), transfer(download, 0, failed), transfer(uploadGenerated, 2000), timed(web, 2000)))
        // a page that failed (or timed out) adds nothing to the web factor but counts: 0.8 / 2
        assertEquals(1600, score(full, transfer(download, 5000), transfer(uploadGenerated, 2000), timed(web, 2000), timed(web, 2000, failed)))
        assertEquals(1600, score(full, transfer(download, 5000), transfer(uploadGenerated, 2000), timed(web, 2000), timed(web, 2000, timeout)))
        // more pages than web actions: the last action's timeout is reused (0.8 and 0.5)
        assertEquals(2600, score(full, transfer(download, 5000), transfer(uploadGenerated, 2000), timed(web, 2000), timed(web, 5000)))
    }

    @Test
    fun noScoreWithoutADownloadAnUploadAWebPageAndAScenario() {
        assertNull(score(full, transfer(uploadGenerated, 2000), timed(web, 2000)))
        assertNull(score(full, transfer(download, 5000), timed(web, 2000)))
        assertNull(score(full, transfer(download, 5000), transfer(uploadGenerated, 2000)))
        assertNull(score(null, transfer(download, 5000), transfer(uploadGenerated, 2000), timed(web, 2000)))
        assertNull(QSScore(arrayListOf(), full).value)
    }
}
