package qosi.fr.qosiui.History

import androidx.activity.ComponentActivity
import java.util.Date
import melnenix.Collector.QSDataCollector.QSCycleOrder.ascending
import melnenix.Collector.QSDataCollector.QSCycleOrder.descending
import melnenix.TestModule.Model.QSActionType.download
import melnenix.TestModule.Model.QSActionType.uploadGenerated
import melnenix.TestModule.Model.QSActionType.web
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
 * and refreshed when the number of complete cycles in the database changes: on real runs of the
 * full test, with a stored cycle whose page never ended beside them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class QSHistoryViewModelTest {

    private lateinit var cycles: QSUiCycles

    @Before
    fun start() {
        cycles = QSUiCycles()
    }

    @After
    fun close() = cycles.close()

    private fun List<QSHistoryEntry>.scores() = map { it.score }

    @Test
    fun realRunsAreListedSortedByDateOrScoreAndANewRunRefreshesTheHistory() {
        val runs = listOf(cycles.run("Full test"), cycles.run("Full test"))
        // its page never ended: not in the history
        cycles.store(Date(), listOf(cycles.transfer(download, 9000), cycles.transfer(uploadGenerated, 9000),
            QSUiCycles.Run(web, elapsedMs = 1000, finished = false)))
        val vm = QSHistoryViewModel()
        val entries = vm.getEntries2()
        until("the history is loaded") { entries.value != null }

        // by date, oldest first, with the scores the back end computed from the uploaded runs
        val list = entries.value!!
        assertEquals(runs.map { it.id }, list.map { it.cycle.id })
        assertEquals(runs.map { it.scriptDate }, list.map { it.date })
        val backend = cycles.harness.backend.snapshot().getAsJsonArray("cycles").map { it.asJsonObject["score"].asDouble.toInt() }
        assertEquals(backend, list.scores())
        assertEquals(48.8566, list[0].location.latitude, 1e-9)

        assertEquals(backend.sorted(), vm.sort(QSHistorySort.score, ascending).scores())
        assertEquals(backend.sortedDescending(), vm.sort(QSHistorySort.score, descending).scores())
        assertEquals(runs.map { it.scriptDate }.reversed(), vm.sort(QSHistorySort.date, descending).map { it.date })
        until("the sorted list is posted") { entries.value!!.map { it.date } == runs.map { it.scriptDate }.reversed() }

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
        val third = cycles.run("Full test")
        until("the listener hears the new size") { sizes.contains(3) }
        until("the history shows the new run") { entries.value?.size == 3 }
        // update sorts by date, ascending
        assertEquals((runs + third).map { it.id }, entries.value!!.map { it.cycle.id })
    }
}
