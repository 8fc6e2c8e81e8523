/*
 * Starts the app through AppStart with a launcher intent that carries probe extras, then checks
 * that the splash screen copied them into the SDK's preferences before the home screen exists. It
 * then follows the start to the home screen, dismisses the disclaimer, taps the test tab's launch
 * button, and expects one LaunchTestActivityEvent but no started activity. The shared Launches
 * subscriber is registered only after the dismissal. Teardown unregisters it and stops the app.
 */
package qosi.fr.usingqosiframework.splashscreen

import android.os.Bundle
import android.view.View
import melnenix.Utils.MyUtils
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import qosi.fr.usingqosiframework.R
import qosi.fr.usingqosiframework.dialog.DisclaimerDialog
import qosi.fr.usingqosiframework.splashscreen.AppStart.Companion.idle
import qosi.fr.usingqosiframework.test.before.HomeTabTestFragment
import qosi.fr.usingqosiframework.test.before.HomeTabTestFragmentTest

/**
 * The app started by an external probe, the launcher intent carrying its extras: the splash
 * screen stores them in the SDK's preferences, and the home screen, reading "autolaunch", then
 * ignores the test tab's launch button.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchByProbeTest {

    /**
     * Nullable so that teardown stops only an AppStart the test actually built.
     */
    private var start: AppStart? = null
    private val launches = HomeTabTestFragmentTest.Launches()

    @After
    fun stop() {
        // Runs even when the test failed before registering, so the default EventBus, shared by
        // every test in the JVM, never keeps this subscriber.
        EventBus.getDefault().unregister(launches)
        start?.stop()
    }

    @Test
    fun theProbesExtrasAreStoredAndTheHomeThenRefusesAManualLaunch() {
        // also stores the instance in the field before launch, so the back end is stopped even if
        // a later assertion fails.
        val start = AppStart().also { start = it }
        start.launch(Bundle().apply {
            putBoolean("autolaunch", true)
            putBoolean("autokill", true)
            putLong("autokill_delay", 60_000)
            putString("location_type", "INDOOR")
            putBoolean("log_mode", false)
            putString("test_type", "extra_speed_test")
        })
        val app = start.app
        // Each default is the opposite of the expected value, so a missing key fails; for example
        // "log_mode" defaults to true and must read false.
        assertEquals(true, MyUtils.getPreference(app, "autolaunch", false))
        assertEquals(true, MyUtils.getPreference(app, "autokill", false))
        assertEquals("INDOOR", MyUtils.getPreference(app, "location_type", ""))
        assertEquals(false, MyUtils.getPreference(app, "log_mode", true))
        assertEquals("extra_speed_test", MyUtils.getPreference(app, "test_type", ""))

        val home = start.untilHome()
        (home.supportFragmentManager.findFragmentByTag(DisclaimerDialog::class.java.canonicalName) as DisclaimerDialog).dismiss()
        // Lets the dismissal's fragment transaction run before the tab is looked up.
        idle()
        // Registered only now, so the count below covers only what follows the tap.
        EventBus.getDefault().register(launches)
        val testTab = home.supportFragmentManager.findFragmentById(R.id.id_home_navigation_content) as HomeTabTestFragment
        testTab.requireView().findViewById<View>(R.id.id_launch_test_btn)!!.performClick()
        idle()

        // the launch was asked for, and the home screen opened nothing
        assertEquals(1, launches.events.size)
        // Returns null when the home screen started nothing after the tap.
        assertNull(shadowOf(home).nextStartedActivity)
    }
}
