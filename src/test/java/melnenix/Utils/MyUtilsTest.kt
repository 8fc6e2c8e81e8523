/*
 * Checks MyUtils' preference helpers under Robolectric with the application context. Values are
 * written with savePreference and read back with getPreference or getLegacyPreference, whose last
 * argument is the default returned when nothing usable is stored. Two preference files are
 * involved: the current one, whose name is the fixed legacy name with the package name appended,
 * and the legacy file with the fixed name alone, which is read separately. A null context turns
 * saving into a no-op and reading into returning the default.
 */
package melnenix.Utils

import android.app.Application
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyUtilsTest {

    /**
     * Taken from Robolectric when the instance is built; JUnit builds a new instance for each test
     * method, so each test uses the application set up for that test.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun eachValueComesBackWithTheTypeItWasSavedWith() {
        MyUtils.savePreference(context, "b", true)
        MyUtils.savePreference(context, "i", 42)
        MyUtils.savePreference(context, "l", 7_000_000_000L)
        MyUtils.savePreference(context, "f", 1.5f)
        MyUtils.savePreference(context, "s", "text")
        MyUtils.savePreference(context, "e", QSEnvironment.sandbox)

        // the defaults are of other types, so a default coming back would fail the comparison
        assertEquals(true, MyUtils.getPreference(context, "b", "x"))
        assertEquals(42, MyUtils.getPreference(context, "i", "x"))
        // 7_000_000_000 is larger than Int.MAX_VALUE (2_147_483_647), so this checks that the
        // value is kept as a Long and not narrowed to an Int.
        assertEquals(7_000_000_000L, MyUtils.getPreference(context, "l", "x"))
        assertEquals(1.5f, MyUtils.getPreference(context, "f", "x"))
        assertEquals("text", MyUtils.getPreference(context, "s", 0))
        // An enum is read back as its name, a String, not as the enum constant, so callers must
        // compare names.
        assertEquals("sandbox", MyUtils.getPreference(context, "e", 0))
    }

    @Test
    fun anAbsentKeyGivesTheDefault() {
        assertEquals(-1L, MyUtils.getPreference(context, "absent", -1L))
        // A null default is accepted and comes back as null for a missing key.
        assertNull(MyUtils.getPreference(context, "absent", null))
        assertEquals(false, MyUtils.getLegacyPreference(context, "absent", false))
    }

    @Test
    fun theCurrentFileIsPerPackageAndTheLegacyFileIsReadSeparately() {
        // Writes straight into the legacy-named file, bypassing MyUtils; commit() rather than
        // apply() so the write has finished before the reads below.
        context.getSharedPreferences("fr.qosi.framework.preferences", Context.MODE_PRIVATE)
            .edit().putString("authToken", "old").commit()

        assertEquals("old", MyUtils.getLegacyPreference(context, "authToken", ""))
        // The current file has nothing under this key, so the default comes back even though the
        // legacy file has a value.
        assertEquals("", MyUtils.getPreference(context, "authToken", ""))

        // what QOSI.init does: current value first, else the legacy one, else the default
        val restored = MyUtils.getPreference(context, "authToken",
            MyUtils.getLegacyPreference(context, "authToken", ""))
        assertEquals("old", restored)

        MyUtils.savePreference(context, "authToken", "new")
        // Reads the current file directly by its name, the legacy name plus the package name, to
        // check where savePreference wrote.
        assertEquals("new", context.getSharedPreferences("fr.qosi.framework.preferences" + context.packageName,
            Context.MODE_PRIVATE).getString("authToken", null))
        // Saving into the current file leaves the legacy copy untouched.
        assertEquals("old", MyUtils.getLegacyPreference(context, "authToken", ""))
    }

    @Test
    fun savingNullOrRemovingDeletesTheKey() {
        MyUtils.savePreference(context, "ticket", 3)
        // Saving null deletes the key, so the next read gives the default -1 instead of 3.
        MyUtils.savePreference(context, "ticket", null)
        assertEquals(-1, MyUtils.getPreference(context, "ticket", -1))

        MyUtils.savePreference(context, "ticket", 4)
        MyUtils.removePreference(context, "ticket")
        assertEquals(-1, MyUtils.getPreference(context, "ticket", -1))
    }

    @Test
    fun withoutAContextNothingIsSavedAndTheDefaultIsRead() {
        // With a null context nothing is stored, so production is never saved and the sandbox
        // default comes back.
        MyUtils.savePreference(null, "environment", QSEnvironment.production)
        assertEquals(QSEnvironment.sandbox, MyUtils.getPreference(null, "environment", QSEnvironment.sandbox))
    }
}
