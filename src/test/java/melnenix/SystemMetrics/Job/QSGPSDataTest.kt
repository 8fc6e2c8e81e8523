/*
 * Unit tests QSGPSData's text and number forms: coordinates with five decimals and a dot even
 * under a French locale, accuracy rounded to one decimal and null until it is set, and float
 * readings read back as the doubles of their decimal values. The default locale is JVM-wide, so
 * @After restores it.
 */
package melnenix.SystemMetrics.Job

import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class QSGPSDataTest {

    /**
     * Captured when JUnit creates the test instance, so each test restores the locale that was set
     * before it.
     */
    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreLocale() {
        Locale.setDefault(defaultLocale)
    }

    @Test
    fun coordinatesHaveFiveDecimalsWithADotWhateverTheLocale() {
        // The French locale writes a comma as the decimal separator, so a locale-bound format
        // would give "48,85837".
        Locale.setDefault(Locale.FRANCE)
        val data = QSGPSData()
        data.setLatitude(48.858370123)
        data.setLongitude(-2.2944813)

        // 48.858370123 gives "48.85837" and -2.2944813 gives "-2.29448".
        assertEquals("48.85837", data.formatedLatitude())
        assertEquals("-2.29448", data.formatedLongitude())
    }

    @Test
    fun accuracyIsRoundedToOneDecimalAndNullWhileUnknown() {
        val data = QSGPSData()
        assertNull(data.formatedAccuracy())

        data.setAccuracy(12.36f)
        // 12.36f gives 12.4, compared with a delta of 0, so the value must be exactly the double
        // 12.4.
        assertEquals(12.4, data.formatedAccuracy()!!, 0.0)
    }

    @Test
    fun floatReadingsKeepTheirDecimalValue() {
        val data = QSGPSData()
        data.setAccuracy(1.1f)
        data.setSpeed(13.7f)

        // Widening 1.1f directly would give 1.100000023841858, so a delta of 0 requires conversion
        // through the decimal form.
        assertEquals(1.1, data.accuracy!!, 0.0)
        assertEquals(13.7, data.speed!!, 0.0)
    }
}
