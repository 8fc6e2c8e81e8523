/*
 * Loads QSResultsViewModel on cycles in a fresh SDK database and checks what it shows: categories,
 * formatted values, details, explanations, feelings, the score, and the levels and performances
 * the back end returns. start builds a new QSUiCycles with the default locale set to US, and close
 * closes it and restores the saved locale. Two tests store and upload three chosen cycles, then
 * wait in loadedViewModel until the results LiveData has a value. The third runs the full test
 * twice and checks the view model against the stub back end's snapshot.
 */
package qosi.fr.qosiui.Results

import java.util.Date
import java.util.Locale
import melnenix.Benchmark.RequestScope
import melnenix.TestModule.Model.QSActionType
import melnenix.TestModule.Model.QSActionType.download
import melnenix.TestModule.Model.QSActionType.latency
import melnenix.TestModule.Model.QSActionType.streaming
import melnenix.TestModule.Model.QSActionType.uploadGenerated
import melnenix.TestModule.Model.QSActionType.wait
import melnenix.TestModule.Model.QSActionType.web
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import qosi.fr.qosiui.QSUiCycles
import qosi.fr.qosiui.QSUiCycles.Companion.until
import qosi.fr.qosiui.R
import qosi.fr.qosiui.Results.QSResultsViewModel.Feeling
import qosi.fr.qosiui.Results.QSResultsViewModel.ResultCategory

/**
 * The results view model on the last stored cycle of the full-test scenario, the cycles uploaded
 * to the stub back end, levels and relative performances computed by it: on two real runs of the
 * full test, then, for the formatting and feeling rules that need chosen values, on three stored
 * full-test cycles in France: two earlier ones (download 3000 and 4000 kbps, scores 1500 and 1800)
 * and the last one: latency 40 ms, download 6000 kbps, upload 1000 kbps, a page in 2 s and a 10 s
 * stream that stalled twice (score (4000 + 333) × (0.8 + 0.5) / 2 = 2816).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class QSResultsViewModelTest {

    private lateinit var cycles: QSUiCycles
    private lateinit var page: String
    /**
     * Read when the class is built, before start changes it, so close can put the JVM's default
     * back for other tests.
     */
    private val locale = Locale.getDefault()

    @Before
    fun start() {
        // Set before any formatting so that expected strings such as "6.00" use a dot as the
        // decimal separator.
        Locale.setDefault(Locale.US)
        cycles = QSUiCycles()
        // The web runs' URL on the stub's speed server; the web detail row uses it as its key.
        page = cycles.harness.backend.speedUrl() + "/web/index.html"
    }

    private fun storeAndUploadCycles() {
        // A cycle without streaming: latency, download at dl, a 5 s wait, upload at ul and a 4 s
        // page. transfer's default 8000 ms gives kbps × 1000 bytes, so 3000 kbps stores 3,000,000
        // bytes.
        fun earlier(dl: Long, ul: Long) = listOf(QSUiCycles.Run(latency, elapsedMs = 50), cycles.transfer(download, dl),
            QSUiCycles.Run(wait, elapsedMs = 5000), cycles.transfer(uploadGenerated, ul), QSUiCycles.Run(web, elapsedMs = 4000, url = page))
        // The dates are an hour (3,600,000 ms) apart, so the third stored cycle is the latest.
        cycles.store(Date(1_700_000_000_000), earlier(3000, 1500))
        cycles.store(Date(1_700_003_600_000), earlier(4000, 1000))
        cycles.store(Date(1_700_007_200_000), listOf(
            QSUiCycles.Run(latency, elapsedMs = 40), cycles.transfer(download, 6000), QSUiCycles.Run(wait, elapsedMs = 5000),
            cycles.transfer(uploadGenerated, 1000), QSUiCycles.Run(web, elapsedMs = 2000, url = page),
            QSUiCycles.Run(streaming, elapsedMs = 10_000, lagCount = 2, lagDurationMs = 1500, launchMs = 1200)))
        // The back end computes scores and levels only from uploaded cycles, and upload fails the
        // test unless every cycle is accepted.
        cycles.upload()
    }

    @After
    fun close() {
        cycles.close()
        Locale.setDefault(locale)
    }

    private fun loadedViewModel(): QSResultsViewModel {
        val vm = QSResultsViewModel(cycles.app)
        // getResults is called before the wait, so the posted value is delivered while until idles
        // the main looper.
        val results = vm.getResults()
        until("the results are loaded") { results.value != null }
        return vm
    }

    @Test
    fun categoriesAndDetailsOfTheLastCycle() {
        storeAndUploadCycles()
        val vm = loadedViewModel()
        // The last cycle's six runs, wait included, are all results.
        assertEquals(6, vm.getResultsMutableLiveData()!!.value!!.size)
        assertTrue(vm.isFullTest())
        val categories = vm.getResultsCategories()
        // There is no latency category: the latency appears in the transfer details.
        assertArrayEquals(arrayOf(ResultCategory.global, ResultCategory.transfer, ResultCategory.streaming, ResultCategory.web), categories)
        // by R id and by dotted resource name alike
        assertEquals(listOf("Global", "Transfer test", "Streaming", "Web"), categories.map { vm.localizedName(it) })
        assertEquals(listOf("Global", "Transfer test", "Streaming", "Web"), categories.map { it.getLocalizedName(cycles.app) })
        categories.forEach { assertNotNull(vm.iconDrawable(it)) }
        assertEquals(R.drawable.techno_4g_icon, vm.getTechnoImage())

        assertEquals("6.00", vm.getDlBitrateString())
        assertEquals("1.00", vm.getUlBitrateString())
        assertEquals("40", vm.getLatencyDelayString())
        // The 2000 ms page, shown in seconds with one decimal.
        assertEquals("2.0", vm.getWebDelayString())

        val details = vm.getDetails().mapValues { (_, rows) -> rows.toList() }
        // 6.68 MB agrees with the two transfers' 6,000,000 + 1,000,000 bytes counted in units of
        // 1,048,576.
        assertEquals(listOf("Data consumed" to "6.68 MB", "Speed" to "-", "Latitude" to "48.8566", "Longitude" to "2.3522",
            "Accuracy" to "12m", "APN" to "null"), details[ResultCategory.global])
        assertEquals(listOf("Server" to "Local speed server", "Latency" to "40ms", "File type" to ".bin"), details[ResultCategory.transfer])
        // the scenario names its video quality by label, not by itag: no quality; start-up is not stored
        assertEquals(listOf("Quality" to "-", "Loading time" to "10.00s", "Start-up time" to "0.00s", "Stalls" to "1.50s"),
            details[ResultCategory.streaming])
        // The key is the page URL, and the value is its 2000 ms as 2.00s.
        assertEquals(listOf(page to "2.00s"), details[ResultCategory.web])
        // 10 MB at 6 Mbps is 10,485,760 × 8 / 6,000,000 ≈ 13.98 s, shown as 14.0. A minute at that
        // rate is 45,000,000 bytes ≈ 42.9 MB, shown as 43.
        assertEquals("A 10 MB file downloads in 14.0 s.\nYou can download 43 MB per minute.", vm.getExplanations(download))
        assertEquals(cycles.app.getString(R.string.QosiUI_Results_Explanations_Stream_Bad), vm.getExplanations(streaming))
    }

    @Test
    fun feelingsByResultAndScore() {
        storeAndUploadCycles()
        val vm = loadedViewModel()
        fun feeling(type: QSActionType) = vm.getFeeling(type)!!.let { it::class to it.getMessage() }
        assertEquals(Feeling.good::class to "Download at 6.00 Mbps", feeling(download))
        assertEquals(Feeling.neutral::class to "Upload at 1.00 Mbps", feeling(uploadGenerated))
        assertEquals(Feeling.good::class to "Pages loaded in 2.0 s on average", feeling(web))
        // The count is the streaming run's lagCount of 2.
        assertEquals(Feeling.bad::class to "The video stalled 2 time(s)", feeling(streaming))
        assertEquals("Playback was interrupted 2 time(s)", vm.getUFCFeeling(streaming)!!.getMessage())

        val score = vm.getScore()
        // (2·6000 + 1000) / 3 ≈ 4333, times (0.8 + 0.5) / 2 = 0.65, gives 2816.67, shown as 2816.
        assertEquals(2816, score.value)
        val overall = vm.getFeeling(score)
        assertTrue(overall is Feeling.neutral)
        assertEquals(QSResultsViewModel.COLOR_NEUTRAL, overall.getColor())
        assertNotNull(overall.getIconDrawable(cycles.app))
    }

    @Test
    fun twoRealFullTestsAreScoredAsTheBackEndScoresThemAndPlacedAgainstItsLevels() {
        cycles.run("Full test")
        val last = cycles.run("Full test")
        // what the back end computed from the two uploaded cycles, in upload order
        val stored = cycles.harness.backend.snapshot().getAsJsonArray("cycles").map { it.asJsonObject }
        val scores = stored.map { it["score"].asDouble }
        val downloads = stored.map { it["values"].asJsonObject["download"].asDouble }
        val vm = loadedViewModel()
        assertEquals(last.id, vm.getCycle()!!.id)
        assertTrue(vm.isFullTest())
        assertArrayEquals(arrayOf(ResultCategory.global, ResultCategory.transfer, ResultCategory.streaming, ResultCategory.web),
            vm.getResultsCategories())
        // toInt truncates the back end's double score to the view model's Int.
        assertEquals(scores[1].toInt(), vm.getScore().value)
        assertEquals(String.format(Locale.US, "%.2f", downloads[1] / 1000), vm.getDlBitrateString())
        assertEquals(Feeling.good::class, vm.getFeeling(download)!!::class)
        assertEquals("Local speed server", vm.getDetails()[ResultCategory.transfer]!!.first { it.first == "Server" }.second)

        // nearest-rank percentiles of two cycles: every level is the lower one
        val levels = vm.getLevels(null, RequestScope.country)
        until("the levels arrive") { levels.value != null }
        // There are ten levels. With only two cycles behind them, each level takes the lower score
        // and the lower download.
        assertEquals(10, vm.getLevelCount())
        levels.value!!.forEach {
            assertEquals(scores.min(), it.score, 0.01)
            assertEquals(downloads.min(), it.dl, 0.01)
        }
        // A score at or above every level gets the top index, 9. One below the lowest level gets
        // -1.
        assertEquals(9, vm.getIndex(scores[1]))
        assertEquals(-1, vm.getIndex(scores.min() - 1))

        val performances = vm.getPerformances(null)
        until("the performances arrive") { performances.value != null }
        // The download performance is the mean of the two uploaded downloads.
        assertEquals(downloads.average(), performances.value!!.first { it.action == download }.value, 0.01)

        // the last cycle against the means of the two: higher bitrates are better
        val relative = vm.getRelativePerformances(null)
        until("the relative performances arrive") { relative.value != null }
        val perf = relative.value!!
        assertEquals(scores[1], perf.score.value, 0.001)
        // The relative percentage is (last − mean) / mean × 100. For example, scores of 1000 and
        // 1200 have a mean of 1100, so the last is +9.09.
        assertEquals((scores[1] - scores.average()) / scores.average() * 100, perf.score.relativePercent, 0.01)
        assertEquals((downloads[1] - downloads.average()) / downloads.average() * 100,
            perf.protocols.first { it.actiontype == download }.relativePercent, 0.01)
    }
}
