/*
 * Checks QSTechnoTranslator. It turns a QSNetworkTechno value into a back-end Techno, then turns a
 * Techno into a generation Type. convert falls back to Techno.UNKNOWN for notAvailable and for
 * values that no techno has, and getTypeFromTechno maps that to Type.UNKNOWN.
 */
package melnenix.TestModule.Model.Translators

import melnenix.TestModule.Model.QSNetworkTechno
import melnenix.TestModule.Model.Translators.QSTechnoTranslator.Techno
import melnenix.TestModule.Model.Translators.QSTechnoTranslator.Type
import org.junit.Assert.assertEquals
import org.junit.Test

class QSTechnoTranslatorTest {

    @Test
    fun technoValuesBecomeTheBackEndNames() {
        assertEquals("LTE", QSTechnoTranslator.convert(QSNetworkTechno.lte.value).name)
        assertEquals("1xRTT", QSTechnoTranslator.convert(QSNetworkTechno._1xRTT.value).name)
        assertEquals("WIFI", QSTechnoTranslator.convert(QSNetworkTechno.wifi.value).name)
        assertEquals(Techno.UNKNOWN, QSTechnoTranslator.convert(QSNetworkTechno.notAvailable.value))
        // -5 is a value that matches no techno.
        assertEquals(Techno.UNKNOWN, QSTechnoTranslator.convert(-5))

        // every techno of the SDK has its own back-end name (same word, written the back end's way)
        for (techno in QSNetworkTechno.values()) {
            // notAvailable is skipped because it converts to UNKNOWN, whose name is a different
            // word.
            if (techno == QSNetworkTechno.notAvailable) continue
            // Underscores and case are dropped on both sides before comparing, so _1xRTT and 1xRTT
            // both read as 1xrtt.
            assertEquals(techno.name.replace("_", "").lowercase(),
                QSTechnoTranslator.convert(techno.value).name.replace("_", "").lowercase())
        }
    }

    @Test
    fun technosHaveTheTypeOfTheirGeneration() {
        // The local helper chains convert and getTypeFromTechno and returns the type's name for a
        // string comparison.
        fun type(techno: QSNetworkTechno) = QSTechnoTranslator.getTypeFromTechno(QSTechnoTranslator.convert(techno.value)).name
        assertEquals("2G", type(QSNetworkTechno.gsm))
        assertEquals("3G", type(QSNetworkTechno.umts))
        assertEquals("4G", type(QSNetworkTechno.lte))
        assertEquals("5G", type(QSNetworkTechno.nr))
        assertEquals("WIFI", type(QSNetworkTechno.wifi))
        assertEquals("ETHERNET", type(QSNetworkTechno.ethernet))
        assertEquals(Type.UNKNOWN, QSTechnoTranslator.getTypeFromTechno(Techno.UNKNOWN))
    }
}
