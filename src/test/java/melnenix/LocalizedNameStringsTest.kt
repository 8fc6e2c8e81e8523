/*
 * Checks, against the application Robolectric builds, that LocationType.getLocalizedName and
 * RequestScope.getLocalizedShortName return the expected English labels. It also checks that every
 * LocationType value gets its label without throwing.
 */
package melnenix

import melnenix.Benchmark.RequestScope
import melnenix.TestModule.Model.LocationType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * LocationType and RequestScope find their labels by dotted resource name in the app's package.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LocalizedNameStringsTest {

    /**
     * The application each lookup below receives, whose resources hold the labels.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun everyLocationTypeHasItsLabel() {
        // The label differs from the constant's name, so a name-based fallback would not pass.
        assertEquals("Not specified", LocationType.unspecified.getLocalizedName(context))
        assertEquals("Indoor", LocationType.indoor.getLocalizedName(context))
        // rtc is labelled Landline, not by its own name.
        assertEquals("Landline", LocationType.rtc.getLocalizedName(context))
        assertEquals("Others", LocationType.others.getLocalizedName(context))
        // none throws for want of its string
        for (type in LocationType.values()) type.getLocalizedName(context)
    }

    @Test
    fun requestScopesHaveTheirLabels() {
        // Only the short names of the scopes are checked.
        assertEquals("Country", RequestScope.country.getLocalizedShortName(context))
        assertEquals("Region", RequestScope.region.getLocalizedShortName(context))
    }
}
