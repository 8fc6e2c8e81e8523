/*
 * Builds history entries from cycles, with cached scores and download and upload bitrates, and
 * publishes them through LiveData. refresh also keeps its result in latestEntries, so sort can
 * reorder that list before the posted value arrives; update runs refresh and then sort, in that
 * order.
 */
package qosi.fr.qosiui.History

import android.location.Location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.util.ArrayList
import java.util.Date

import qosi.fr.qosiui.Common.IQSUpdateData
import qosi.fr.qosiui.Results.QSScore

import melnenix.Collector.QSDataCollector
import melnenix.Database.room.Dao.QSCycleDao
import melnenix.Database.room.Entities.QSCycle
import melnenix.Database.room.Entities.QSTest
import melnenix.TestModule.Model.QSActionType
import melnenix.TestModule.Model.QSBitrate

class QSHistoryViewModel : ViewModel(), IQSUpdateData
{
    private val TAG = QSHistoryViewModel::class.java.simpleName
    // Null until getEntries2 first runs; until then refresh and sort post nothing.
    var entries : MutableLiveData<List<QSHistoryEntry>>? = null
    // Score cache keyed by cycle script date; two cycles with the same date share the first score
    // computed.
    var scores : MutableMap<Date, QSScore> = mutableMapOf()
    var sortedBy : QSHistorySort = QSHistorySort.date
    var orderBy : QSDataCollector.QSCycleOrder = QSDataCollector.QSCycleOrder.ascending
    var cycles : ArrayList<QSCycle> = arrayListOf()

    // Only the first call of either overload loads data; later calls return the same LiveData and
    // ignore onlyComplete.
    fun getEntries2(onlyComplete: Boolean): MutableLiveData<List<QSHistoryEntry>>
    {
        if (entries == null)
        {
            entries = MutableLiveData()
            refresh(onlyComplete)
            entries?.value.toString()
        }

        return entries!!
    }

    private var mCyclesLiveDatas : LiveData<List<QSCycle>>?= null

    fun getEntries2(): MutableLiveData<List<QSHistoryEntry>>
    {
        if (entries == null)
        {
            entries = MutableLiveData()
            refresh(true)
            entries?.value.toString()
        }

        return entries!!
    }

    fun getAllLiveDatasCycles(cyclesDao: QSCycleDao) : LiveData<List<QSCycle>>
    {
        if (mCyclesLiveDatas==null)
        {
            mCyclesLiveDatas = cyclesDao.getAllCompleteCyclesSortedByDateAscending()
        }
        return mCyclesLiveDatas!!
    }

    fun refresh(onlyComplete: Boolean)
    {
        // Cycles are always fetched by date ascending; sortedBy and orderBy take effect only in
        // sort.
        cycles = QSDataCollector.getCycles(QSDataCollector.QSCycleSort.date , QSDataCollector.QSCycleOrder.ascending, onlyComplete)

        // Kept as well as posted: a sort that follows at once (update) must sort this list, not
        // the value the LiveData holds until the post runs.
        latestEntries = cycles.mapNotNull {
            val date = it.scriptDate

            if (date == null)
            { return@mapNotNull null }

            // Reuses the cached score for this date unless it is missing or its value is null,
            // else computes and caches a new QSScore; a null value ends up as 0.
            val score = scores[date]?.value ?: QSScore(it).also { scores[date] = it }.value

            val dl = test(it, arrayOf(QSActionType.download))?.finalMetrics?.averageBitrate ?: QSBitrate(0.0)
            val ul = test(it, arrayOf(QSActionType.uploadEmbedded, QSActionType.uploadGenerated))?.finalMetrics?.averageBitrate ?: QSBitrate(0.0)
            it.run {
                QSHistoryEntry(this, date, score ?: 0, dl, ul, family, location ?: Location(""))
            }
        }
        entries?.postValue(latestEntries)
    }
    private var latestEntries : List<QSHistoryEntry>? = null
    private fun test(cycle: QSCycle, actionTypes: Array<QSActionType>): QSTest?
    {
        // Picks the first test whose action is any of the given types; null when none match or
        // tests is null.
        return cycle.tests?.filter {
            actionTypes.contains(it.action)
        }?.firstOrNull()
    }

    // A null criterion or direction falls back to sortedBy or orderBy, but omitting direction
    // means ascending; neither stored field is changed.
    fun sort(by : QSHistorySort?, direction: QSDataCollector.QSCycleOrder? = QSDataCollector.QSCycleOrder.ascending): List<QSHistoryEntry>
    {
        val sortBy = by?: sortedBy
        val sortDirection = direction?: orderBy

        val list = (latestEntries ?: entries?.value)?.sortedWith(compareBy<QSHistoryEntry> { entry ->
            // sort key of the chosen criterion, negated for any order other than ascending
            val key = if (sortBy == QSHistorySort.date) entry.date.time.toDouble() else entry.score.toDouble()
            // In descending order, keys 1000 and 2000 become -1000 and -2000, so 2000 comes first.
            if (sortDirection == QSDataCollector.QSCycleOrder.ascending) key else -key
        })
        latestEntries = list
        entries?.postValue(list)
        return list?: emptyList()
    }

    override fun update()
    {
        refresh(true)
        sort(sortedBy, orderBy)
    }
}
