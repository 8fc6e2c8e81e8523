package qosi.fr.usingqosiframework.splashscreen

import android.Manifest
import com.google.android.material.bottomnavigation.BottomNavigationView
import melnenix.QOSI
import melnenix.Webservices.AccessToken
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import qosi.fr.usingqosiframework.R
import qosi.fr.usingqosiframework.data.manager.ScenarioManager
import qosi.fr.usingqosiframework.splashscreen.AppStart.Companion.until
import qosi.fr.usingqosiframework.test.before.HomeTabTestFragment
import stubs.backend.StubBackend
import timber.log.Timber
import java.nio.file.Files

/**
 * The start, from the launcher intent (the manifest's Application and launcher activity), the
 * permissions allowed, against the stub back end: authentication, then the scenario download, then the
 * home screen; and a back end that refuses the app keeps it on the splash screen, which says so.
 */
@RunWith(RobolectricTestRunner::class)
class StartFromLauncherTest {

    private var start: AppStart? = null

    @After
    fun stop() {
        start?.stop()
    }

    @Test
    fun theLauncherStartsTheSplashScreenWhichAuthenticatesDownloadsTheScenariosAndOpensHome() {
        val start = AppStart().also { start = it }
        val splash = start.launch()
        assertTrue(splash is SplashscreenActivity)
        val asked = start.asked
        assertTrue(asked.containsAll(listOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION)))

        val home = start.untilHome()
        assertTrue("the splash screen ends once home is open", splash.isFinishing)

        // a real authentication: the back end knows this device and the SDK holds the token it gave
        val devices = start.backend.snapshot().getAsJsonArray("devices")
        assertEquals(1, devices.size())
        assertEquals(AccessToken.getAccessToken(start.app), QOSI.authToken)
        // the scenarios the back end serves, downloaded
        val served = start.backend.javaClass.getResourceAsStream("/backend-data.json")!!.bufferedReader().readText()
        val names = ScenarioManager.getInstance().qsSenarios.keys
        assertFalse(names.isEmpty())
        names.forEach { assertTrue("$it is served", served.contains("\"$it\"")) }

        // the home screen: five tabs, the test tab selected and shown
        val navigation = home.findViewById<BottomNavigationView>(R.id.id_home_bottom_navigation)!!
        assertEquals(5, navigation.menu.size())
        assertEquals(R.id.navigation_3, navigation.selectedItemId)
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.id_home_navigation_content) is HomeTabTestFragment)

        // Back on home ends it, and nothing of the app stays behind it
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun anAuthenticationTheBackEndRefusesKeepsTheAppOnTheSplashScreen() {
        // the back end no longer accepts the secret the app is built with
        val data = StubBackend::class.java.getResourceAsStream("/backend-data.json")!!.bufferedReader().readText()
            .replace("\"secret\": \"YOUR_SECRET_KEY\"", "\"secret\": \"ANOTHER_SECRET\"")
        val file = Files.createTempFile("backend-data", ".json").also { Files.writeString(it, data) }
        val logs = mutableListOf<String>()
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                synchronized(logs) { logs.add(message) }
            }
        }
        Timber.plant(tree)
        try {
            val start = AppStart(file).also { start = it }
            val splash = start.launch()
            val refusal = until("the back end answers") { synchronized(logs) { logs.firstOrNull { it.startsWith("authentication error") } } }
            assertTrue(refusal, refusal.contains("unauthorized"))
            AppStart.idle()

            assertEquals(splash.getString(R.string.error_server_unreachable), ShadowToast.getTextOfLatestToast())
            assertNull("no home screen", shadowOf(splash).peekNextStartedActivity())
            assertFalse(splash.isFinishing)
            assertNull(AccessToken.getAccessToken(start.app))
            assertEquals(0, start.backend.snapshot().getAsJsonArray("devices").size())
        } finally {
            Timber.uproot(tree)
            Files.deleteIfExists(file)
        }
    }
}
