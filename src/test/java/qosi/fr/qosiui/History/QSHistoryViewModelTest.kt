package qosi.fr.qosiui.History

import androidx.activity.ComponentActivity
import java.util.Date
import melnenix.Collector.QSDataCollector.QSCycleOrder.ascending
import melnenix.Collector.QSDataCollector.QSCycleOrder.descending
import melnenix.TestModule.Model.QSActionType.download
import melnenix.TestModule.Model.QSActionType.uploadGenerated
import melnenix.TestModule.Model.QSActionType.web
import melnenix.TestModule.Model.QSBitrateUnit
import melnenix.TestModule.Model.QSNetworkFamily
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import qosi.fr.qosiui.Common.IQSDatabaseChangesListener
import qosi.fr.qosiui.Common.QSDatabaseChangesListener
import qosi.fr.qosiui.QSUiCycles
import qosi.fr.qosiui.QSUiCycles.Companion.until

/**
 * The history of complete full-test cycles: entries with their scores, sorted by date or score,
 * and refreshed when the number of complete cycles in the database changes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class QSHistoryViewModelTest {

    private lateinit var cycles: QSUiCycles
    private val t0 = 1_700_000_000_000L
    private val hour = 3_600_000L

    @Before
    fun start() {
        cycles = QSUiCycles()
    }

    @After
    fun close() = cycles.close()

    /** A complete cycle whose score is (2·dl + ul) / 3 × (1 − web / 10 s). */
    private fun store(at: Long, dl: Long, ul: Long, webMs: Long, finished: Boolean = true) = cycles.store(Date(at), listOf(
        cycles.transfer(download, dl), cycles.transfer(uploadGenerated, ul),
        QSUiCycles.Run(web, elapsedMs = webMs, finished = finished)))

    private fun List<QSHistoryEntry>.scores() = map { it.score }

    @Test
    fun entriesAreTheCompleteCyclesSortedByDateOrScore() {
        store(t0, 6000, 3000, 2000)                       // score 4000
        store(t0 + hour, 3000, 1500, 4000)                // score 1500
        store(t0 + 2 * hour, 9000, 9000, 1000, finished = false) // its page never ended: not in the history
        val vm = QSHistoryViewModel()
        val entries = vm.getEntries2()
        until("the history is loaded") { entries.value != null }

        val list = entries.value!!
        assertEquals(listOf(Date(t0), Date(t0 + hour)), list.map { it.date })
        assertEquals(listOf(4000, 1500), list.scores())
        assertEquals(6000.0, list[0].dl.intoUnit(QSBitrateUnit.kbps), 0.001)
        assertEquals(3000.0, list[0].ul.intoUnit(QSBitrateUnit.kbps), 0.001)
        assertEquals(QSNetworkFamily._4GFamily, list[0].techno)
        assertEquals(48.8566, list[0].location.latitude, 1e-9)

        assertEquals(listOf(1500, 4000), vm.sort(QSHistorySort.score, ascending).scores())
        assertEquals(listOf(4000, 1500), vm.sort(QSHistorySort.score, descending).scores())
        assertEquals(listOf(Date(t0 + hour), Date(t0)), vm.sort(QSHistorySort.date, descending).map { it.date })
        until("the sorted list is posted") { entries.value!!.scores() == listOf(1500, 4000) }
        // no criterion: the view model's own (date, ascending)
        assertEquals(listOf(4000, 1500), vm.sort(null, null).scores())
    }

    @Test
    fun aNewCompleteCycleRefreshesTheHistory() {
        store(t0, 6000, 3000, 2000)
        store(t0 + hour, 3000, 1500, 4000)
        val vm = QSHistoryViewModel()
        val entries = vm.getEntries2()
        until("the history is loaded") { entries.value?.size == 2 }

        // as the history screen does: on a change of the number of complete cycles, update
        val sizes = mutableListOf<Int?>()
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        QSDatabaseChangesListener(screen, cycles.app, object : IQSDatabaseChangesListener {
            override fun onDatabaseSizeChanged(changedLines: Int?) {
                sizes.add(changedLines)
                vm.update()
            }
        })
        until("the listener hears the size") { sizes.contains(2) }

        vm.sort(QSHistorySort.score, descending)
        store(t0 + 2 * hour, 4500, 3000, 5000)            // score 2000
        until("the listener hears the new size") { sizes.contains(3) }
        until("the history shows the new cycle") { entries.value?.size == 3 }
        // update sorts by date, ascending
        assertEquals(listOf(4000, 1500, 2000), entries.value!!.scores())
    }
}
