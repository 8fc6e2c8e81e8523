package qosi.fr.usingqosiframework

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import qosi.fr.usingqosiframework.splashscreen.AppStart
import java.io.File

/**
 * The README's start command: the app run as a phone runs it, under Robolectric. The stub back end
 * starts in this JVM and QOSI.customApiBaseUrl points at it; then the Application of the manifest,
 * the activity of the launcher intent, its permissions allowed as a user allows them, the
 * authentication and the scenario download, until the home screen shows. Prints the activity and
 * its visible texts (and those of a dialog over it: the first-run disclaimer), and saves a PNG of
 * the window (and of the dialog) under target/.
 *
 *   mvn -B -ntp -pl app -am test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val start = AppStart()
        try {
            println("[start] stub back end: ${start.apiBaseUrl} (QOSI.customApiBaseUrl)")
            val splash = start.launch()
            println("[start] launcher activity: ${splash.javaClass.name}; permissions allowed: ${start.asked.joinToString()}")
            val home = start.untilHome()
            println("[start] activity: ${home.javaClass.name}")
            println("[start] visible texts: ${texts(home.window.decorView).joinToString(" | ")}")
            val tabs = home.findViewById<BottomNavigationView>(R.id.id_home_bottom_navigation)!!.menu
            println("[start] bottom tabs: ${(0 until tabs.size()).joinToString { tabs.getItem(it).title.toString() }}" +
                " (selected: ${home.findViewById<BottomNavigationView>(R.id.id_home_bottom_navigation)!!.let { n -> n.menu.findItem(n.selectedItemId).title }})")
            println("[start] shown in the content: ${home.supportFragmentManager.findFragmentById(R.id.id_home_navigation_content)?.javaClass?.name}")
            println("[start] window: ${save(home.window.decorView, "start-home.png")}")
            home.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { dialog ->
                val window = dialog.dialog?.window ?: return@forEach
                println("[start] over it, ${dialog.javaClass.name}: ${texts(window.decorView).joinToString(" | ") { it.take(60) }}")
                println("[start] its window: ${save(window.decorView, "start-home-dialog.png")}")
            }
            assertEquals(5, tabs.size())
        } finally {
            start.stop()
        }
    }

    /** The texts of the shown TextViews under view, in drawing order. */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }?.replace('\n', ' '))
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Draws view (a window's decor view) into target/name; returns the file and its size. */
    private fun save(view: View, name: String): String {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target", name).absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return "$file (${bitmap.width}x${bitmap.height})"
    }

}
