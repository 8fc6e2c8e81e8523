/*
 * Builds cycles with QSUiCycles against the stub back end under the US locale, then opens
 * TestResultActivity the two ways the app does: with no extras, or with a stored QSCycle plus the
 * from-history flag. Each tab's texts are compared with values derived from the back end's
 * snapshot of the uploaded cycles, so the screen must agree with what the back end computed. open
 * builds, sets up and idles the activity; page finds a tab's fragment by class; backend, value and
 * mbps turn the snapshot into expected strings. The locale is saved per instance and restored in
 * teardown.
 */
package qosi.fr.usingqosiframework.test.result

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.mikephil.charting.charts.BarChart
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Locale
import melnenix.Collector.QSDataCollector
import melnenix.Collector.QSDataCollectorDefaults
import melnenix.Database.room.Entities.QSCycle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import qosi.fr.qosiui.ParisGeocoder
import qosi.fr.qosiui.QSUiCycles
import qosi.fr.qosiui.QSUiCycles.Companion.until
import qosi.fr.usingqosiframework.R
import qosi.fr.usingqosiframework.test.result.detail.TestTabDetailFragment
import qosi.fr.usingqosiframework.test.result.explaination.TestTabExplanationFragment
import qosi.fr.usingqosiframework.test.result.level.TestTabLevelFragment
import qosi.fr.usingqosiframework.test.result.result.TestTabResultFragment

/**
 * The result screen as the app opens it: after a live run (no extras: the last stored cycle) and
 * from the history list (the stored cycle in the extras), over cycles made by real runs of the stub
 * back end's scenarios and uploaded to it: the screen shows what the back end computed from them
 * (scores, bitrates, levels).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [ParisGeocoder::class])
class TestResultActivityTest {

    /**
     * Made fresh in each setup and closed in teardown, so every test starts with its own cycles
     * and back end.
     */
    private lateinit var cycles: QSUiCycles
    /**
     * Read at construction, before start changes it; JUnit builds a new instance per test, so this
     * is the locale in force before this test.
     */
    private val locale = Locale.getDefault()

    @Before
    fun start() {
        // mbps formats with Locale.US explicitly; a US default keeps any default-locale number
        // formatting on screen in the same form, so the strings compare.
        Locale.setDefault(Locale.US)
        cycles = QSUiCycles()
    }

    @After
    fun close() {
        // Closed before the locale is restored, so nothing still running formats under the
        // restored locale.
        cycles.close()
        Locale.setDefault(locale)
    }

    private fun open(intent: Intent): TestResultActivity {
        // setup drives the activity through create, start and resume, and idling then runs the
        // main-looper tasks those steps posted.
        val activity = Robolectric.buildActivity(TestResultActivity::class.java, intent).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Tab titles in display order; !! fails if an index has no tab.
     */
    private fun TestResultActivity.tabs(): List<String> {
        val tabs = findViewById<TabLayout>(R.id.id_test_result_tablayout)!!
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    /**
     * single throws when no fragment, or more than one, of class F is attached, so a missing tab
     * fails here.
     */
    private inline fun <reified F> TestResultActivity.page(): View =
        supportFragmentManager.fragments.single { it is F }.requireView()

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** What the back end computed from the uploaded cycles, in upload order: score and value per action. */
    private fun backend() = cycles.harness.backend.snapshot().getAsJsonArray("cycles").map { it.asJsonObject }
    /**
     * Reads the action's number from the cycle's "values" object; an absent action fails the test
     * rather than yielding zero.
     */
    private fun JsonObject.value(action: String) = this["values"].asJsonObject[action].asDouble
    /**
     * Kbps to Mbps with two decimals; for example, 54321.0 gives "54.32".
     */
    private fun mbps(kbps: Double) = String.format(Locale.US, "%.2f", kbps / 1000)

    @Test
    fun aFullTestJustRunShowsItsScoreLevelsDetailsExplanationsAndShares() {
        // Two runs give the back end two cycles to compute levels from; stored[1] below is the
        // second upload, the one the screen shows.
        cycles.run("Full test")
        val last = cycles.run("Full test")
        val stored = backend()
        // toInt truncates; for example, a score of 87.6 becomes 87, the form the screen prints.
        val scores = stored.map { it["score"].asDouble.toInt() }
        val score = scores[1].toString()
        val dl = mbps(stored[1].value("download"))
        val ul = mbps(stored[1].value("uploadGenerated"))

        // what the running screen starts when the scenario is over: Navigator.startResultProcess(from, null)
        val activity = open(Intent(cycles.app, TestResultActivity::class.java))
        assertEquals(listOf("Result", "Level", "Details", "Explanations"), activity.tabs())
        assertEquals(4, activity.findViewById<ViewPager>(R.id.id_test_result_viewpager)!!.adapter!!.count)

        val result = activity.page<TestTabResultFragment>()
        // The result fills in after opening, so the text is awaited with until rather than read
        // once.
        until("the result shows") { result.text(R.id.id_test_result_value_1) == score }
        assertEquals("points", result.text(R.id.id_test_result_value_1_label))
        assertEquals(ul, result.text(R.id.id_test_result_value_2))
        assertEquals(listOf("$dl Mbps", "$ul Mbps"), listOf(result.text(R.id.id_test_result_icon_tv_2), result.text(R.id.id_test_result_icon_tv_3)))
        val latency = result.text(R.id.id_test_result_icon_tv_1)
        assertTrue(latency, latency.matches(Regex("\\d+ ms")))
        // The place name comes from the ParisGeocoder shadow set in Config.
        assertEquals("Paris, France", result.text(R.id.id_test_result_mini_location))
        // The date is checked through the SDK's own formatter of the last run's scriptDate, so the
        // expected text does not depend on when the test runs.
        assertEquals(QSDataCollectorDefaults.formattedDateOnly(last.scriptDate!!), result.text(R.id.id_test_result_mini_date))
        // the cycle's place on the map under the mini details
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.id_google_map_result_container)!!.visibility)
        val resultTab = activity.supportFragmentManager.fragments.single { it is TestTabResultFragment }
        // The map is the only child fragment of the result tab.
        assertTrue(resultTab.childFragmentManager.fragments.single() is SupportMapFragment)

        // the levels the back end computed from the two uploaded cycles: ten nearest-rank percentiles
        // of their scores, all the lower one; the last run is in the best level
        val chart = activity.page<TestTabLevelFragment>().findViewById<BarChart>(R.id.barchart)!!
        // The chart has no data until the levels arrive.
        until("the levels arrive") { chart.data != null }
        val bars = chart.data.getDataSetByIndex(0)
        assertEquals(10, bars.entryCount)
        // Every bar equals the lower of the two truncated scores, compared as Float; with scores
        // [80, 85], each y must be 80f.
        assertTrue((0 until 10).all { bars.getEntryForIndex(it).y == scores.min().toFloat() })
        // x 9 is the tenth and last bar, the one the highlight marks for this run.
        assertEquals(9f, chart.highlighted.single().x)
        assertEquals("$score points", chart.marker.findViewById<TextView>(R.id.item_score_marker_text)!!.text.toString())

        val details = activity.page<TestTabDetailFragment>().findViewById<LinearLayout>(R.id.id_test_result_detail_container)!!
        // Collects all non-empty texts under the container, depth first.
        val detailTexts = allTexts(details)
        // containsAll ignores order; the web page's address is built from the stub back end's
        // speed URL.
        assertTrue(detailTexts.toString(), detailTexts.containsAll(listOf("Global", "Transfer test", "Streaming", "Web",
            "Server", "Local speed server", cycles.harness.backend.speedUrl() + "/web/index.html")))

        val explanations = activity.page<TestTabExplanationFragment>() as RecyclerView
        // Measured and laid out by hand so the rows are bound; without this, row() would find no
        // view holder and fail.
        explanations.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        explanations.layout(0, 0, 1080, 4000)
        // the score, then download, upload, web and streaming; a tap on one opens its explanation
        assertEquals(5, explanations.adapter!!.itemCount)
        // Row 0 holds the overall score; row 1 holds the download.
        assertEquals(listOf("Overall score", "$score points"), allTexts(explanations.row(0)))
        assertEquals(listOf("Download", "Download at $dl Mbps"), allTexts(explanations.row(1)))
        // The tap inserts the download's explanation, so the item count goes from 5 to 6.
        explanations.row(1).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(6, explanations.adapter!!.itemCount)

        share(result)
        // The share button starts a chooser whose EXTRA_INTENT is the send intent with the summary
        // text.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("My network scored $score points: download $dl Mbps, upload $ul Mbps, latency $latency.\n" +
            "Measured with the network test app.", send.getStringExtra(Intent.EXTRA_TEXT))

        // the run reopened from the database, as the history list opens it: the same values
        val listed = QSDataCollector.getCycles(QSDataCollector.QSCycleSort.date, QSDataCollector.QSCycleOrder.descending, true).first()
        // The first cycle in descending date order is the latest run, opened the way the history
        // list opens it.
        val again = open(Intent(cycles.app, TestResultActivity::class.java).putExtra("extra_qscycle_bundle", listed)
            .putExtra("extra_from_history_bundle", true)).page<TestTabResultFragment>()
        until("the reopened result shows") { again.text(R.id.id_test_result_value_1) == score }
        assertEquals(listOf(ul, "$dl Mbps", latency), listOf(again.text(R.id.id_test_result_value_2),
            again.text(R.id.id_test_result_icon_tv_2), again.text(R.id.id_test_result_icon_tv_1)))
    }

    @Test
    fun aSpeedTestReopenedFromTheHistoryShowsDownloadUploadAndLatencyOnThreeTabs() {
        // One speed run, so the snapshot must hold exactly one cycle; single fails otherwise.
        val run = cycles.run("Speed test")
        val stored = backend().single()
        val dl = mbps(stored.value("download"))
        val ul = mbps(stored.value("uploadGenerated"))
        // the cycle as the history list holds it, through the serialisation an Intent's extras go through
        val listed = QSDataCollector.getCycles(QSDataCollector.QSCycleSort.date, QSDataCollector.QSCycleOrder.ascending, true).single()
        // The listed cycle is the run just made.
        assertEquals(run.id, listed.id)
        // Round-trips the cycle through Java serialisation, as an Intent's Serializable extra
        // would be; a field that cannot be serialised fails here.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(listed) } }.toByteArray()
        val cycle = ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() } as QSCycle

        val intent = Intent(cycles.app, TestResultActivity::class.java)
            .putExtra("extra_qscycle_bundle", cycle)
            .putExtra("extra_from_history_bundle", true)
        val activity = open(intent)
        // A speed test has no Level tab, so only three pages exist.
        assertEquals(listOf("Result", "Details", "Explanations"), activity.tabs())
        assertEquals(3, activity.findViewById<ViewPager>(R.id.id_test_result_viewpager)!!.adapter!!.count)
        assertTrue(activity.supportFragmentManager.fragments.none { it is TestTabLevelFragment })

        val result = activity.page<TestTabResultFragment>()
        // For a speed test the first value is the download in Mbps, not a score.
        until("the result shows") { result.text(R.id.id_test_result_value_1) == dl }
        assertEquals("Download Mbps", result.text(R.id.id_test_result_value_1_label))
        assertEquals(ul, result.text(R.id.id_test_result_value_2))
        val latency = result.text(R.id.id_test_result_icon_tv_1)
        // The fourth icon is hidden for a speed test.
        assertEquals(View.GONE, result.findViewById<View>(R.id.id_test_result_icon_tv_4)!!.visibility)
        assertEquals(QSDataCollectorDefaults.formattedDateOnly(run.scriptDate!!), result.text(R.id.id_test_result_mini_date))

        share(result)
        // The send intent is read straight from the chooser's EXTRA_INTENT.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("My speed test: download $dl Mbps, upload $ul Mbps, latency $latency.\n" +
            "Measured with the network test app.", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** Taps share; idling lets ButterKnife's debouncing listener take taps again (its flag is static). */
    private fun share(result: View) {
        result.findViewById<View>(R.id.id_share_test_result)!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * Only laid-out rows have a view holder; !! fails for any other position.
     */
    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * TextView is checked first, so its subclasses count as text; a ViewGroup recurses over its
     * children in order, and any other view adds nothing.
     */
    private fun allTexts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { allTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
