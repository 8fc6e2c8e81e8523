/*
 * Checks under Robolectric that each bitrate unit reads a short label from string resources, such
 * as Mbps for mbps and kB/s for kops. It also checks that toString returns the same label for
 * every unit.
 */
package melnenix.TestModule.Model

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class QSBitrateUnitTest {

    @Test
    fun everyUnitHasItsLabelAndSymbol() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("Mbps", QSBitrateUnit.mbps.getLocalizedShortName(context))
        assertEquals("kB/s", QSBitrateUnit.kops.getLocalizedShortName(context))
        for (unit in QSBitrateUnit.values()) {
            assertEquals(unit.toString(), unit.getLocalizedShortName(context))
        }
    }
}
