package qosi.fr.usingqosiframework.test.result

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.mikephil.charting.charts.BarChart
import com.google.android.material.tabs.TabLayout
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Date
import java.util.Locale
import melnenix.Collector.QSDataCollector
import melnenix.Collector.QSDataCollectorDefaults
import melnenix.Database.room.Entities.QSCycle
import melnenix.QOSI
import melnenix.TestModule.Model.QSActionType.download
import melnenix.TestModule.Model.QSActionType.latency
import melnenix.TestModule.Model.QSActionType.streaming
import melnenix.TestModule.Model.QSActionType.uploadGenerated
import melnenix.TestModule.Model.QSActionType.wait
import melnenix.TestModule.Model.QSActionType.web
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import qosi.fr.qosiui.QSUiCycles
import qosi.fr.qosiui.QSUiCycles.Companion.until
import qosi.fr.usingqosiframework.R
import qosi.fr.usingqosiframework.test.result.detail.TestTabDetailFragment
import qosi.fr.usingqosiframework.test.result.explaination.TestTabExplanationFragment
import qosi.fr.usingqosiframework.test.result.level.TestTabLevelFragment
import qosi.fr.usingqosiframework.test.result.result.TestTabResultFragment

/**
 * The result screen as the app opens it: after a live run (no extras: the last stored cycle) and
 * from the history list (the stored cycle in the extras), over cycles stored in the SDK database
 * as the test engine stores them and uploaded to the stub back end, which computes the levels.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TestResultActivityTest {

    private lateinit var cycles: QSUiCycles
    private val locale = Locale.getDefault()
    private val t0 = 1_700_000_000_000L

    @Before
    fun start() {
        Locale.setDefault(Locale.US)
        cycles = QSUiCycles()
        QOSI.init(RuntimeEnvironment.getApplication())
        QOSI.customApiBaseUrl = cycles.harness.baseUrl
    }

    @After
    fun close() {
        cycles.close()
        Locale.setDefault(locale)
    }

    private fun open(intent: Intent): TestResultActivity {
        val activity = Robolectric.buildActivity(TestResultActivity::class.java, intent).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return activity
    }

    private fun TestResultActivity.tabs(): List<String> {
        val tabs = findViewById<TabLayout>(R.id.id_test_result_tablayout)!!
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    private inline fun <reified F> TestResultActivity.page(): View =
        supportFragmentManager.fragments.single { it is F }.requireView()

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun aFullTestJustRunShowsItsScoreLevelsDetailsExplanationsAndShares() {
        val page = cycles.harness.backend.speedUrl() + "/web/index.html"
        fun earlier(dl: Long, ul: Long) = listOf(QSUiCycles.Run(latency, elapsedMs = 50), cycles.transfer(download, dl),
            QSUiCycles.Run(wait, elapsedMs = 5000), cycles.transfer(uploadGenerated, ul), QSUiCycles.Run(web, elapsedMs = 4000, url = page))
        cycles.store(Date(t0), earlier(3000, 1500))            // score 1500
        cycles.store(Date(t0 + 3_600_000), earlier(4000, 1000)) // score 1800
        val last = Date(t0 + 7_200_000)
        cycles.store(last, listOf(
            QSUiCycles.Run(latency, elapsedMs = 40), cycles.transfer(download, 6000), QSUiCycles.Run(wait, elapsedMs = 5000),
            cycles.transfer(uploadGenerated, 1000), QSUiCycles.Run(web, elapsedMs = 2000, url = page),
            QSUiCycles.Run(streaming, elapsedMs = 10_000, lagCount = 2, lagDurationMs = 1500, launchMs = 1200)))
        cycles.upload()

        // what the running screen starts when the scenario is over: Navigator.startResultProcess(from, null)
        val activity = open(Intent(cycles.app, TestResultActivity::class.java))
        assertEquals(listOf("Result", "Level", "Details", "Explanations"), activity.tabs())
        assertEquals(4, activity.findViewById<ViewPager>(R.id.id_test_result_viewpager)!!.adapter!!.count)

        val result = activity.page<TestTabResultFragment>()
        until("the result shows") { result.text(R.id.id_test_result_value_1) == "2816" }
        assertEquals("points", result.text(R.id.id_test_result_value_1_label))
        assertEquals("1.00", result.text(R.id.id_test_result_value_2))
        assertEquals(listOf("40 ms", "6.00 Mbps", "1.00 Mbps", "10.0 s", "2.0 s"),
            listOf(R.id.id_test_result_icon_tv_1, R.id.id_test_result_icon_tv_2, R.id.id_test_result_icon_tv_3,
                R.id.id_test_result_icon_tv_4, R.id.id_test_result_icon_tv_5).map { result.text(it) })
        assertEquals("Operator", result.text(R.id.id_test_result_mini_techno_tv))
        assertEquals("Paris, France", result.text(R.id.id_test_result_mini_location))
        assertEquals(QSDataCollectorDefaults.formattedDateOnly(last), result.text(R.id.id_test_result_mini_date))
        assertEquals(QSDataCollectorDefaults.formattedTimeOnly(last), result.text(R.id.id_test_result_mini_time))

        // the levels the back end computed from the three uploaded cycles: ten percentiles of their scores
        val chart = activity.page<TestTabLevelFragment>().findViewById<BarChart>(R.id.barchart)!!
        until("the levels arrive") { chart.data != null }
        val bars = chart.data.getDataSetByIndex(0)
        assertEquals(10, bars.entryCount)
        assertEquals(listOf(1500f, 1800f), listOf(bars.getEntryForIndex(0).y, bars.getEntryForIndex(5).y))
        assertEquals(9f, chart.highlighted.single().x)   // 2816 is in the best level
        assertEquals("2816 points", chart.marker.findViewById<TextView>(R.id.item_score_marker_text)!!.text.toString())
        assertEquals(activity.getString(R.string.history_level_explanation_best_one),
            activity.page<TestTabLevelFragment>().text(R.id.explanation_one_textview))

        val details = activity.page<TestTabDetailFragment>().findViewById<LinearLayout>(R.id.id_test_result_detail_container)!!
        val detailTexts = allTexts(details)
        assertTrue(detailTexts.toString(), detailTexts.containsAll(listOf("Global", "Transfer test", "Streaming", "Web",
            "Server", "Local speed server", "Latency", "40ms", page, "2.00s")))

        val explanations = activity.page<TestTabExplanationFragment>() as RecyclerView
        explanations.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        explanations.layout(0, 0, 1080, 4000)
        // the score, then download, upload, web and streaming
        assertEquals(5, explanations.adapter!!.itemCount)
        assertEquals(listOf("Overall score", "2816 points"), allTexts(explanations.row(0)))
        assertEquals(listOf("Download", "Download at 6.00 Mbps"), allTexts(explanations.row(1)))
        explanations.row(1).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(6, explanations.adapter!!.itemCount)
        explanations.layout(0, 0, 1080, 4000)
        assertEquals("A 10 MB file downloads in 14.0 s.\nYou can download 43 MB per minute.", allTexts(explanations.row(2)).single())

        share(result)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("My network scored 2816 points: download 6.00 Mbps, upload 1.00 Mbps, latency 40 ms.\n" +
            "Measured with the network test app.", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aSpeedTestReopenedFromTheHistoryShowsDownloadUploadAndLatencyOnThreeTabs() {
        val when_ = Date(t0)
        cycles.store(when_, listOf(QSUiCycles.Run(latency, elapsedMs = 40), cycles.transfer(download, 6000),
            cycles.transfer(uploadGenerated, 1000)), scenarioObjectId = 2)
        // the cycle as the history list holds it, through the serialisation an Intent's extras go through
        val stored = QSDataCollector.getCycles(QSDataCollector.QSCycleSort.date, QSDataCollector.QSCycleOrder.ascending, true).single()
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(stored) } }.toByteArray()
        val cycle = ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() } as QSCycle

        val intent = Intent(cycles.app, TestResultActivity::class.java)
            .putExtra("extra_qscycle_bundle", cycle)
            .putExtra("extra_from_history_bundle", true)
        val activity = open(intent)
        assertEquals(listOf("Result", "Details", "Explanations"), activity.tabs())
        assertEquals(3, activity.findViewById<ViewPager>(R.id.id_test_result_viewpager)!!.adapter!!.count)
        assertTrue(activity.supportFragmentManager.fragments.none { it is TestTabLevelFragment })

        val result = activity.page<TestTabResultFragment>()
        until("the result shows") { result.text(R.id.id_test_result_value_1) == "6.00" }
        assertEquals("Download Mbps", result.text(R.id.id_test_result_value_1_label))
        assertEquals("1.00", result.text(R.id.id_test_result_value_2))
        assertEquals("40 ms", result.text(R.id.id_test_result_icon_tv_1))
        assertEquals(View.GONE, result.findViewById<View>(R.id.id_test_result_icon_tv_4)!!.visibility)
        assertEquals(QSDataCollectorDefaults.formattedDateOnly(when_), result.text(R.id.id_test_result_mini_date))

        share(result)
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("My speed test: download 6.00 Mbps, upload 1.00 Mbps, latency 40 ms.\n" +
            "Measured with the network test app.", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** Taps share; idling lets ButterKnife's debouncing listener take taps again (its flag is static). */
    private fun share(result: View) {
        result.findViewById<View>(R.id.id_share_test_result)!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    private fun allTexts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { allTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
