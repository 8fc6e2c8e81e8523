/*
 * Drives the app through AppStart from launch to BottomHomeActivity, then tests what the home
 * screen does: the first-run disclaimer, the five bottom tabs, the info dialog behind ten logo
 * taps, a refused location permission and a full speed test. The @Before launches and waits for
 * the home activity, and the @After stops the whole start. Tests find fragments in the home's
 * supportFragmentManager, the disclaimer by its class-name tag and the tab screen by its container
 * id. Each UI action is followed by AppStart's idle. The speed test advances the main looper in
 * step with wall-clock time until the next activity is started.
 */
package qosi.fr.usingqosiframework.home

import android.Manifest
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import qosi.fr.usingqosiframework.R
import qosi.fr.usingqosiframework.about.EuroConsumersAboutFragment
import qosi.fr.usingqosiframework.dialog.DisclaimerDialog
import qosi.fr.usingqosiframework.dialog.PermissionDeniedDialog
import qosi.fr.usingqosiframework.history.HomeTabHistoryFragment
import qosi.fr.usingqosiframework.splashscreen.AppStart
import qosi.fr.usingqosiframework.splashscreen.AppStart.Companion.idle
import qosi.fr.usingqosiframework.test.before.HomeTabTestFragment
import qosi.fr.usingqosiframework.test.result.TestResultActivity
import qosi.fr.usingqosiframework.test.running.TestScenarioActivity
import qosi.fr.usingqosiframework.ui.WebViewUniqueFragment
import qosi.fr.usingqosiframework.usage.UsageUtil
import qosi.fr.usingqosiframework.usage.fragment.UsagePlainDialogFragment
import java.lang.reflect.Proxy
import java.time.Duration

/**
 * The home screen as the start reaches it
 * (launcher, permissions allowed, authentication and scenarios from the stub back end), its first-run
 * disclaimer, its five tabs, the technical information behind ten taps on the logo, and a test
 * launched from the test tab that ends on the result screen.
 */
@RunWith(RobolectricTestRunner::class)
class BottomHomeActivityTest {

    private lateinit var start: AppStart
    /**
     * Reassigned when a test rebuilds the activity, so that disclaimer() and content() read the
     * current instance.
     */
    private lateinit var home: BottomHomeActivity

    @Before
    fun startTheApp() {
        start = AppStart()
        start.launch()
        // untilHome() returns only once the start has reached BottomHomeActivity.
        home = start.untilHome()
    }

    /**
     * Runs after each test, including one that replaced start.home, so the latest home controller
     * is the one stopped.
     */
    @After
    fun stop() = start.stop()

    /**
     * The nullable cast yields null when no fragment has the tag, and throws if a fragment of
     * another type holds it.
     */
    private fun disclaimer() = home.supportFragmentManager.findFragmentByTag(DisclaimerDialog::class.java.canonicalName) as DisclaimerDialog?

    private fun content(): Fragment? = home.supportFragmentManager.findFragmentById(R.id.id_home_navigation_content)

    /** Taps the bottom tab at index as a user does. */
    private fun tapTab(index: Int) {
        // The navigation view's first child is its menu view, whose children are the item views in
        // menu order. performClick goes through the same listener a tap does.
        val navigation = home.findViewById<BottomNavigationView>(R.id.id_home_bottom_navigation)!!
        (navigation.getChildAt(0) as BottomNavigationMenuView).getChildAt(index).performClick()
        idle()
    }

    @Test
    fun theFirstRunDisclaimerIsAcceptedOnceAndNotShownAgain() {
        // On a first run the disclaimer is present, so !! fails the test when it is missing.
        val dialog = disclaimer()!!
        val view = dialog.requireView()
        val ok = view.findViewById<Button>(R.id.id_disclaimer_ok_button)!!
        // the two texts of the assets, each to accept
        val terms = home.assets.open("terms_and_conditions.txt").bufferedReader().readText()
        assertEquals(terms, view.findViewById<EditText>(R.id.id_disclaimer_term_text)!!.text.toString())
        assertTrue(view.findViewById<EditText>(R.id.id_disclaimer_policy_text)!!.text.isNotEmpty())
        // OK stays disabled until both boxes are ticked; ticking one box alone leaves it disabled.
        assertFalse(ok.isEnabled)
        view.findViewById<CheckBox>(R.id.id_disclaimer_term_checkbox)!!.performClick()
        assertFalse("both must be ticked", ok.isEnabled)
        view.findViewById<CheckBox>(R.id.id_disclaimer_policy_checkbox)!!.performClick()
        assertTrue(ok.isEnabled)
        ok.performClick()
        idle()
        // Accepting removes the dialog without finishing the home activity.
        assertNull(disclaimer())
        assertFalse(home.isFinishing)

        // the next start of the home screen does not ask again
        start.home.pause().stop().destroy()
        start.home = Robolectric.buildActivity(BottomHomeActivity::class.java).setup()
        home = start.home.get()
        idle()
        // No disclaimer on this new instance means the acceptance outlived the previous activity.
        assertNull(disclaimer())
        assertTrue(content() is HomeTabTestFragment)
    }

    @Test
    fun eachTabShowsItsScreen() {
        // Before any tap, the content is the test screen, the same screen tab index 2 shows.
        assertTrue("the test tab first", content() is HomeTabTestFragment)

        tapTab(0)
        assertTrue(content() is HomeTabHistoryFragment)

        tapTab(1)
        val barometer = content() as WebViewUniqueFragment
        val barometerUrl = shadowOf(barometer.requireView().findViewById<WebView>(R.id.id_webview)).lastLoadedUrl
        // The URL is passed as the assertion message, so a failure shows what was loaded.
        assertTrue(barometerUrl, barometerUrl.contains("page=City"))

        tapTab(2)
        assertTrue(content() is HomeTabTestFragment)

        tapTab(3)
        val podium = content() as WebViewUniqueFragment
        val podiumUrl = shadowOf(podium.requireView().findViewById<WebView>(R.id.id_webview)).lastLoadedUrl
        // The podium page must load a different https URL from the barometer.
        assertTrue(podiumUrl, podiumUrl != barometerUrl && podiumUrl.startsWith("https://"))

        tapTab(4)
        assertTrue(content() is EuroConsumersAboutFragment)
        // Tab index 4 maps to the menu item navigation_5.
        assertEquals(R.id.navigation_5, home.findViewById<BottomNavigationView>(R.id.id_home_bottom_navigation)!!.selectedItemId)
    }

    @Test
    fun tenTapsOnTheLogoShowTheTechnicalInformationWhichCopiesToTheClipboard() {
        val logo = home.findViewById<View>(R.id.inc_toolbar_with_center_logo_image)!!
        repeat(9) { logo.performClick(); idle() }
        // getLatestDialog may be null or an earlier dialog, and the type check fails neither way.
        assertFalse("nine taps are not enough", ShadowDialog.getLatestDialog() is AlertDialog)
        logo.performClick()
        idle()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.contains("Application Version") && message.contains("Model"))
        // The positive button copies the shown message to the clipboard and toasts a confirmation.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        val clipboard = home.getSystemService(ClipboardManager::class.java)
        // The clip must hold exactly the dialog's message text.
        assertEquals(message, clipboard!!.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Infos added to clipboard.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRefusedLocationPermissionShowsTheDeniedDialog() {
        // The disclaimer is dismissed first, and the denial is set on the shadow application
        // before the map asks for the location.
        disclaimer()!!.dismiss()
        shadowOf(start.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Play services do not run here: the test tab's map, ready, asks for the location
        val delegate = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IGoogleMapDelegate::class.java)) { _, _, _ -> null }
        (content() as HomeTabTestFragment).onMapReady(GoogleMap(delegate as IGoogleMapDelegate))
        // Robolectric records the permission request as an activity started for result, whose
        // intent carries the requested names.
        val request = shadowOf(home).nextStartedActivityForResult
        val asked = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.toList())
        // the user refuses; the system's permission screen closes
        home.onRequestPermissionsResult(request.requestCode, asked, intArrayOf(PackageManager.PERMISSION_DENIED))
        // Pausing and resuming mimics returning from the system screen, and the denied dialog is
        // checked only after that resume.
        start.home.pause().resume()
        idle()
        assertTrue(home.supportFragmentManager.findFragmentByTag("dialog") is PermissionDeniedDialog)
    }

    @Test
    fun aSpeedTestLaunchedFromTheTestTabEndsOnTheResultScreen() {
        disclaimer()!!.dismiss()
        idle()
        val testTab = content() as HomeTabTestFragment
        // the speed test's choice, in whichever of its two layouts the tab shows
        listOf(R.id.id_test_scenario_speed, R.id.id_test_scenario_speed_without_reminder)
            .mapNotNull { testTab.requireView().findViewById<RadioButton>(it) }.first { it.isShown }.performClick()
        idle() // ButterKnife's clicks are debounced until the main looper runs
        testTab.requireView().findViewById<View>(R.id.id_launch_test_btn)!!.performClick()
        idle()

        // the home screen opens the running-test screen for a speed test
        val launch = shadowOf(home).nextStartedActivity
        // The scenario type extra tells the running screen which test to run.
        assertEquals(TestScenarioActivity::class.java.name, launch.component!!.className)
        assertEquals("extra_speed_test", launch.getStringExtra("param_scenario_type"))
        // Robolectric only records started activities, so the test builds the running screen from
        // the recorded intent.
        val running = Robolectric.buildActivity(TestScenarioActivity::class.java, launch).setup()
        idle()
        // The cast fails if the usage dialog was not shown under that tag once the screen was set
        // up.
        val usage = running.get().supportFragmentManager.findFragmentByTag(UsageUtil.USAGE_DIALOG_TAG) as UsagePlainDialogFragment
        usage.requireView().findViewById<View>(R.id.test_bottom_sheet_1)!!.performClick()

        // the run, against the stub back end's speed-test server, in wall-clock time
        val end = System.currentTimeMillis() + 90_000
        var last = System.currentTimeMillis()
        // peek leaves the intent queued, so nextStartedActivity below still returns it.
        while (shadowOf(running.get()).peekNextStartedActivity() == null) {
            if (System.currentTimeMillis() > end) fail("the run did not end within 90 s")
            Thread.sleep(10)
            val now = System.currentTimeMillis()
            // Advances the looper's clock by the real time that passed. If 12 ms elapsed, tasks
            // due within those 12 ms run, keeping the UI's timers in step with the background
            // network work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
        }
        val result = shadowOf(running.get()).nextStartedActivity
        assertEquals(TestResultActivity::class.java.name, result.component!!.className)
        val resultScreen = Robolectric.buildActivity(TestResultActivity::class.java, result).setup()
        idle()
        assertFalse(resultScreen.get().isFinishing)
        // Both screens are destroyed, the result screen first, before the @After stops the app.
        resultScreen.pause().stop().destroy()
        running.pause().stop().destroy()
    }
}
