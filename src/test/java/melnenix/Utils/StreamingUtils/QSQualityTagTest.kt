/*
 * Checks that QSQualityTag maps a fixed set of numeric tags to height labels, with a 60 suffix on
 * the high-frame-rate entry, and that other numbers, zero and negatives included, give unknown.
 */
package melnenix.Utils.StreamingUtils

import org.junit.Assert.assertEquals
import org.junit.Test

class QSQualityTagTest {

    @Test
    fun itagsGiveTheirVideoHeight() {
        assertEquals("144p", QSQualityTag(17).stringValue())
        assertEquals("360p", QSQualityTag(18).stringValue())
        assertEquals("720p", QSQualityTag(22).stringValue())
        assertEquals("480p", QSQualityTag(135).stringValue())
        assertEquals("1080p", QSQualityTag(137).stringValue())
        assertEquals("1080p60", QSQualityTag(299).stringValue())
        assertEquals("2160p", QSQualityTag(313).stringValue())
    }

    @Test
    fun anyOtherNumberIsUnknown() {
        assertEquals("unknown", QSQualityTag(140).stringValue()) // audio only
        assertEquals("unknown", QSQualityTag(0).stringValue())
        assertEquals("unknown", QSQualityTag(-18).stringValue())
    }
}
