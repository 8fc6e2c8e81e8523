package qosi.fr.usingqosiframework.test.before

import android.os.Looper
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import melnenix.QOSI
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import qosi.fr.usingqosiframework.R
import qosi.fr.usingqosiframework.data.model.test.LaunchTestActivityEvent
import qosi.fr.usingqosiframework.dialog.NumberPickerDialog

/**
 * The home test tab as BottomHomeActivity shows it (HomeTabTestFragment in an AppCompatActivity):
 * a full, a speed and a drive test chosen with the radio buttons, the drive options set with the
 * steppers and the pickers, the launch button posting the LaunchTestActivityEvent that the home
 * activity turns into the running screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HomeTabTestFragmentTest {

    /** What the home activity would receive. */
    class Launches {
        val events = mutableListOf<LaunchTestActivityEvent>()
        @Subscribe fun on(event: LaunchTestActivityEvent) { events.add(event) }
    }

    private val launches = Launches()
    private lateinit var controller: ActivityController<AppCompatActivity>
    private lateinit var activity: AppCompatActivity
    private lateinit var tab: HomeTabTestFragment

    @Before
    fun open() {
        QOSI.init(RuntimeEnvironment.getApplication())
        EventBus.getDefault().register(launches)
        controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        activity = controller.setup().get()
        tab = HomeTabTestFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab, "test").commitNow()
        idle()
    }

    @After
    fun close() {
        EventBus.getDefault().unregister(launches)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun view(id: Int): View = tab.requireView().findViewById(id)!!

    private fun text(id: Int) = (view(id) as TextView).text.toString()

    private fun click(id: Int) {
        assertTrue("view $id is shown", view(id).isShown)
        view(id).performClick()
        idle()
    }

    /** The picker dialog open over the tab: picks the 1-based position (null: keeps it), then OK or cancel. */
    private fun pick(position: Int?, ok: Boolean): List<String> {
        val dialog = activity.supportFragmentManager.findFragmentByTag(NumberPickerDialog::class.java.canonicalName) as NumberPickerDialog
        val root = dialog.requireView()
        val picker = root.findViewById<NumberPicker>(R.id.id_dialogfrg_numberpicker_np)!!
        val shown = picker.displayedValues.toList()
        if (position != null) picker.value = position
        root.findViewById<View>(if (ok) R.id.id_dialogfrg_numberpicker_valid_btn else R.id.id_dialogfrg_numberpicker_cancel_btn)!!.performClick()
        idle()
        assertNull("the picker closed", activity.supportFragmentManager.findFragmentByTag(NumberPickerDialog::class.java.canonicalName))
        return shown
    }

    private fun lastLaunch(): LaunchTestActivityEvent = launches.events.last()

    @Test
    fun fullAndSpeedTestsLaunchWithTheirChoice() {
        // full is chosen at first; the drive options are hidden
        assertEquals(View.GONE, view(R.id.id_drive_options_group).visibility)
        assertTrue(tab.requireView().findViewById<android.widget.RadioButton>(R.id.id_test_scenario_full)!!.isChecked)
        click(R.id.id_launch_test_btn)
        assertEquals(1, launches.events.size)
        assertEquals("extra_full_test", lastLaunch().mString)
        assertNull(lastLaunch().mScenarioType)
        assertNull(lastLaunch().mDriveTestOptions)

        click(R.id.id_test_scenario_speed)
        assertEquals(View.GONE, view(R.id.id_drive_options_group).visibility)
        click(R.id.id_launch_test_bg)
        assertEquals(2, launches.events.size)
        assertEquals("extra_speed_test", lastLaunch().mString)
        assertNull(lastLaunch().mDriveTestOptions)
    }

    @Test
    fun aDriveTestLaunchesWithTheOptionsOfItsSteppersAndPickers() {
        click(R.id.id_test_scenario_drive)
        assertEquals(View.VISIBLE, view(R.id.id_drive_options_group).visibility)
        assertEquals(View.INVISIBLE, view(R.id.id_launch_test_btn).visibility)
        // count and interval start on their second entries: 2 tests, 2 min
        assertEquals("2", text(R.id.id_rel_count_number))
        assertEquals("2", text(R.id.id_rel_interval_number))
        click(R.id.id_test_count_btn_add)
        assertEquals("3", text(R.id.id_rel_count_number))
        click(R.id.id_test_interval_btn_remove)
        click(R.id.id_test_interval_btn_remove)          // stays on the first entry
        assertEquals("1", text(R.id.id_rel_interval_number))

        // duration: the third entry
        assertEquals("15 min", text(R.id.id_test_max_duraction_result_tv))
        click(R.id.id_test_max_duraction_result_tv)
        assertEquals(listOf("15 min", "30 min", "1 h", "2 h", "4 h"), pick(3, ok = true))
        assertEquals("1 h", text(R.id.id_test_max_duraction_result_tv))

        // traffic: the fourth entry; then a cancelled pick leaves it
        click(R.id.id_test_max_traffic_result_tv)
        pick(4, ok = true)
        assertEquals("1 Go", text(R.id.id_test_max_traffic_result_tv))
        click(R.id.id_test_max_traffic_result_tv)
        pick(5, ok = false)
        assertEquals("1 Go", text(R.id.id_test_max_traffic_result_tv))

        // type: speed, then a cancelled pick of full leaves speed
        assertEquals("Full test", text(R.id.id_test_type_tv))
        click(R.id.id_test_type_tv)
        assertEquals(listOf("Full test", "Speed test"), pick(2, ok = true))
        assertEquals("Speed test", text(R.id.id_test_type_tv))
        click(R.id.id_test_type_tv)
        pick(1, ok = false)
        assertEquals("Speed test", text(R.id.id_test_type_tv))

        // the launch button hides for a drive test: its background launches
        click(R.id.id_launch_test_bg)
        assertEquals(1, launches.events.size)
        val launch = lastLaunch()
        assertEquals("extra_drive_test", launch.mString)
        assertEquals("extra_speed_test", launch.mScenarioType)
        val options = launch.mDriveTestOptions!!
        assertEquals(3, options.getmTestCount())
        assertEquals(60, options.getmTestInterval())
        assertEquals(3600, options.getmTestDuration())
        assertEquals(1024, options.getmTestTraffic())

        // back to a full test: the options hide and the launch carries none
        click(R.id.id_test_scenario_full)
        assertEquals(View.GONE, view(R.id.id_drive_options_group).visibility)
        click(R.id.id_launch_test_btn)
        assertEquals("extra_full_test", lastLaunch().mString)
        assertNull(lastLaunch().mDriveTestOptions)
    }

    @Test
    fun aPickerOpenAcrossARecreationStillSetsItsField() {
        click(R.id.id_test_scenario_drive)
        click(R.id.id_test_max_duraction_result_tv)
        activity = controller.recreate().get()
        tab = activity.supportFragmentManager.findFragmentByTag("test") as HomeTabTestFragment
        idle()
        pick(3, ok = true)
        assertEquals("1 h", text(R.id.id_test_max_duraction_result_tv))
    }
}
