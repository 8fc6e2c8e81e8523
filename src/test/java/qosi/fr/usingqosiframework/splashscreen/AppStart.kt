package qosi.fr.usingqosiframework.splashscreen

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import melnenix.Database.room.QSDatabaseHelper
import melnenix.QOSI
import melnenix.SystemMetrics.QSSystemMetricsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import qosi.fr.usingqosiframework.base.QosiApp
import qosi.fr.usingqosiframework.data.helper.SystemMetricHelper
import qosi.fr.usingqosiframework.home.BottomHomeActivity
import stubs.backend.StubBackend
import java.nio.file.Path

/**
 * The app started as Android starts it, against the stub back end run in-process: the Application the
 * manifest names (Robolectric builds it from the manifest before the test), then the activity of the
 * launcher intent, whose permission request is answered as a user who taps "allow", then the activity
 * the splash screen opens once authenticated and the scenarios downloaded.
 *
 * QOSI.customApiBaseUrl is the one thing set from outside: the stub back end's address (a device would
 * use the back end's own). [dataFile] gives the back end another data file.
 */
class AppStart(dataFile: Path? = null) {

    val backend: StubBackend = if (dataFile == null) StubBackend() else StubBackend(dataFile)
    val apiBaseUrl: String = backend.start(0)
    val app: Application = RuntimeEnvironment.getApplication()

    lateinit var splash: ActivityController<out Activity>
    lateinit var home: ActivityController<BottomHomeActivity>
    /** The permissions the app asked for at start (empty when it held them already). */
    var asked: List<String> = emptyList()

    init {
        assertTrue("the Application is the manifest's", app is QosiApp)
        freshProcess()
        QOSI.customApiBaseUrl = apiBaseUrl
    }

    /**
     * Tests share one JVM, and the SDK keeps its state in statics: when they still hold an earlier
     * test's Application, they are dropped and the SDK initialised again, as QosiApp.onCreate did for
     * this one (in a JVM of its own, as the start command runs, this does nothing).
     */
    private fun freshProcess() {
        if (QOSI.applicationContext === app) return
        QSDatabaseHelper.closeInstance()
        for ((owner, name, value) in listOf(
            Triple(QSSystemMetricsManager::class.java, "instance", null),
            Triple(QSSystemMetricsManager::class.java, "context", null),
            Triple(SystemMetricHelper::class.java, "systemMetricsManager", null),
            Triple(SystemMetricHelper::class.java, "is_init", false),
            Triple(QOSI::class.java, "firstServerListCheck", true),
        )) {
            owner.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        QOSI.isReady = false
        QOSI.init(app)
    }

    /**
     * The launcher intent's activity, created, started and resumed; the system's permission screen it
     * opens is answered as a user who taps "allow" for each permission. The permissions asked.
     * [extras]: those an external probe adds to the launcher intent.
     */
    fun launch(extras: Bundle? = null): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        extras?.let { intent.putExtras(it) }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        splash = Robolectric.buildActivity(type, intent).setup()
        val activity = splash.get()
        val request = shadowOf(activity).peekNextStartedActivityForResult()
        if (request != null && request.intent.action == "android.content.pm.action.REQUEST_PERMISSIONS") {
            shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).nextStartedActivity // the same start, in the list of all starts
            val permissions = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
            asked = permissions.toList()
            shadowOf(app).grantPermissions(*permissions)
            activity.onRequestPermissionsResult(request.requestCode, permissions,
                IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED })
        }
        return activity
    }

    /** Idles until the splash screen opens the home screen, then creates, starts and resumes it. */
    fun untilHome(): BottomHomeActivity {
        val started = until("the splash screen opens the home screen") { shadowOf(splash.get()).peekNextStartedActivity() }
        assertEquals(BottomHomeActivity::class.java.name, started.component!!.className)
        shadowOf(splash.get()).nextStartedActivity
        home = Robolectric.buildActivity(BottomHomeActivity::class.java, started).setup()
        idle()
        return home.get()
    }

    fun stop() {
        if (::home.isInitialized) home.pause().stop().destroy()
        if (::splash.isInitialized) splash.pause().stop().destroy()
        backend.stop()
        QOSI.customApiBaseUrl = null
        QSDatabaseHelper.closeInstance()
    }

    companion object {
        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** Idles the main looper until [value] gives a non-null value (20 s at most). */
        fun <T> until(what: String, value: () -> T?): T {
            val end = System.currentTimeMillis() + 20_000
            while (true) {
                idle()
                value()?.let { return it }
                if (System.currentTimeMillis() > end) fail("timed out waiting until $what")
                Thread.sleep(10)
            }
        }

    }
}
