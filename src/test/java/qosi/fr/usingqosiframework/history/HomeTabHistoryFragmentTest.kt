package qosi.fr.usingqosiframework.history

import android.graphics.Color
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentTabHost
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Date
import melnenix.Database.room.Entities.QSCycle
import melnenix.TestModule.Model.QSActionType.download
import melnenix.TestModule.Model.QSActionType.uploadGenerated
import melnenix.TestModule.Model.QSActionType.web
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
import qosi.fr.qosiui.QSUiCycles
import qosi.fr.qosiui.QSUiCycles.Companion.until
import qosi.fr.usingqosiframework.R
import qosi.fr.usingqosiframework.history.list.HistoryTabHistoryFragment
import qosi.fr.usingqosiframework.history.map.HistoryTabMapFragment

/**
 * Bottom tab 1 as BottomHomeActivity shows it (HomeTabHistoryFragment in an AppCompatActivity):
 * over cycles made by real runs of the full test, the list, its sort buttons, its refresh on a new
 * run and the map's markers; over 25 cycles stored as the test engine stores them, its pages and a
 * row reopening its result.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HomeTabHistoryFragmentTest {

    private lateinit var cycles: QSUiCycles
    private val t0 = 1_700_000_000_000L
    private val hour = 3_600_000L

    @Before
    fun start() {
        cycles = QSUiCycles()
    }

    @After
    fun close() = cycles.close()

    /** A complete cycle in Paris whose score is (2·dl + ul) / 3 × (1 − web / 10 s). */
    private fun store(at: Long, dl: Long, ul: Long, webMs: Long) = cycles.store(Date(at), listOf(
        cycles.transfer(download, dl), cycles.transfer(uploadGenerated, ul), QSUiCycles.Run(web, elapsedMs = webMs)))

    /** The score of each uploaded cycle as the back end computed it, in run order. */
    private fun backend() = cycles.harness.backend.snapshot().getAsJsonArray("cycles").map { it.asJsonObject["score"].asDouble.toInt() }

    private class Screen(val activity: AppCompatActivity, val home: HomeTabHistoryFragment) {
        val list get() = home.childFragmentManager.findFragmentByTag(HistoryTabHistoryFragment::class.java.canonicalName) as HistoryTabHistoryFragment
        val recycler: RecyclerView get() = list.requireView().findViewById<RecyclerView>(R.id.id_recycler_history)!!
        val rows get() = recycler.adapter?.itemCount ?: 0
        /** The scores of the rows on screen, top to bottom. */
        val scores get() = (0 until recycler.childCount).map {
            recycler.getChildAt(it).findViewById<TextView>(R.id.id_item_history_score)!!.text.toString().toInt()
        }
        /** The bitrates of a column of the rows on screen ("655.74 Mbps"), top to bottom. */
        fun bitrates(columnId: Int) = (0 until recycler.childCount).map {
            recycler.getChildAt(it).findViewById<TextView>(columnId)!!.text.toString().substringBefore(' ').toDouble()
        }
        fun click(buttonId: Int) {
            list.requireView().findViewById<android.view.View>(buttonId)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The history tab in the activity that hosts it, with its first top tab (the list) showing. */
    private fun open(): Screen {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val home = HomeTabHistoryFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, home, "history").commitNow()
        return Screen(activity, home)
    }

    @Test
    fun listsTheRunsSortsThemBothWaysShowsANewRunAndMapsThem() {
        repeat(3) { cycles.run("Full test") }
        val three = backend()
        val screen = open()
        until("the three runs are listed") { screen.rows == 3 && screen.scores.size == 3 }
        // the view model's order: by date, oldest first
        assertEquals(three, screen.scores)
        // the sort buttons' labels read on the list's white background
        for (id in listOf(R.id.id_history_btn_date, R.id.id_history_btn_score, R.id.id_history_btn_dl, R.id.id_history_btn_ul, R.id.id_history_btn_techno)) {
            val button = screen.list.requireView().findViewById<TextView>(id)!!
            assertTrue(button.text.isNotEmpty() && ColorUtils.calculateContrast(button.currentTextColor, Color.WHITE) > 4.5)
        }

        screen.click(R.id.id_history_btn_score)
        assertEquals(three.sortedDescending(), screen.scores)    // first click: descending
        screen.click(R.id.id_history_btn_score)
        assertEquals(three.sorted(), screen.scores)              // second click: reversed
        screen.click(R.id.id_history_btn_date)
        assertEquals(three.reversed(), screen.scores)            // newest first
        screen.click(R.id.id_history_btn_date)
        assertEquals(three, screen.scores)
        // bitrates of a few milliseconds' transfers may tie: their columns are in order
        for (button in listOf(R.id.id_history_btn_dl, R.id.id_history_btn_ul)) {
            val column = if (button == R.id.id_history_btn_dl) R.id.id_item_history_dl else R.id.id_item_history_ul
            screen.click(button)
            assertEquals(screen.bitrates(column).sortedDescending(), screen.bitrates(column))  // first click: descending
            screen.click(button)
            assertEquals(screen.bitrates(column).sorted(), screen.bitrates(column))
        }
        val ulButton = screen.list.requireView().findViewById<android.view.View>(R.id.id_history_btn_ul)!!
        assertTrue("ascending shows as selected", ulButton.isSelected)

        // a run made meanwhile shows without leaving the tab, in the order chosen (upload ascending)
        cycles.run("Full test")
        until("the new run is listed") { screen.rows == 4 && screen.scores.size == 4 }
        assertEquals(backend().toSet(), screen.scores.toSet())
        assertEquals(screen.bitrates(R.id.id_item_history_ul).sorted(), screen.bitrates(R.id.id_item_history_ul))

        // the map tab: a marker per run, at the place the IP geolocation gave it
        screen.home.requireView().findViewById<FragmentTabHost>(R.id.id_tabhost)!!.setCurrentTabByTag(HistoryTabMapFragment::class.java.canonicalName)
        shadowOf(Looper.getMainLooper()).idle()
        val map = screen.home.childFragmentManager.findFragmentByTag(HistoryTabMapFragment::class.java.canonicalName) as HistoryTabMapFragment
        assertTrue(map.isAdded)
        // Play services do not run here: the map the fragment would get, over a recording delegate
        val markers = mutableListOf<LatLng>()
        val delegate = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IGoogleMapDelegate::class.java)) { _, method, args ->
            if (method.name == "addMarker") markers.add((args[0] as MarkerOptions).position)
            when (method.returnType) {
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                java.lang.Float.TYPE -> 0f
                java.lang.Double.TYPE -> 0.0
                java.lang.Long.TYPE -> 0L
                else -> null
            }
        } as IGoogleMapDelegate
        map.onMapReady(GoogleMap(delegate))
        until("a marker per run") { markers.size == 4 }
        markers.forEach {
            assertEquals(48.8566, it.latitude, 1e-9)
            assertEquals(2.3522, it.longitude, 1e-9)
        }
    }

    @Test
    fun aRowReopensItsResultAndTheListComesInPages() {
        for (i in 0 until 25) store(t0 + i * hour, 3000L + 100 * i, 1500, 2000)
        val screen = open()
        until("the first page is listed") { screen.rows == 20 }

        // scrolled to its end, the list loads the next page after the footer spinner's second
        screen.recycler.scrollBy(0, 100_000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        until("the second page is listed") { screen.rows == 25 }

        screen.recycler.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        screen.recycler.getChildAt(0).performClick()
        val started = shadowOf(screen.activity).nextStartedActivity
        assertEquals("qosi.fr.usingqosiframework.test.result.TestResultActivity", started.component!!.className)
        val cycle = started.getSerializableExtra("extra_qscycle_bundle") as QSCycle
        assertEquals(Date(t0), cycle.scriptDate)
        assertEquals(true, started.getSerializableExtra("extra_from_history_bundle"))
    }
}
