/*
 * Checks how QSNetworkFamily groups technologies and merges what one cycle saw.
 * getFamilyFromTechno maps each QSNetworkTechno to its generation, or to wifi, ethernet or
 * not-available. getStringFromFamily turns a family into a label. getBestFamily takes a set of
 * per-test family sets, any of which may be null or empty, and returns one family for the whole
 * cycle.
 */
package melnenix.TestModule.Model

import melnenix.TestModule.Model.QSNetworkFamily.Companion.getBestFamily
import melnenix.TestModule.Model.QSNetworkFamily.Companion.getFamilyFromTechno
import org.junit.Assert.assertEquals
import org.junit.Test

class QSNetworkFamilyTest {

    @Test
    fun technologiesGoToTheirGeneration() {
        assertEquals(QSNetworkFamily._2GFamily, getFamilyFromTechno(QSNetworkTechno.edge))
        assertEquals(QSNetworkFamily._2GFamily, getFamilyFromTechno(QSNetworkTechno._1xRTT))
        assertEquals(QSNetworkFamily._3GFamily, getFamilyFromTechno(QSNetworkTechno.hspap))
        assertEquals(QSNetworkFamily._3GFamily, getFamilyFromTechno(QSNetworkTechno.tdScdma))
        assertEquals(QSNetworkFamily._4GFamily, getFamilyFromTechno(QSNetworkTechno.lte))
        assertEquals(QSNetworkFamily._4GFamily, getFamilyFromTechno(QSNetworkTechno.lteCa))
        assertEquals(QSNetworkFamily._5GFamily, getFamilyFromTechno(QSNetworkTechno.nr))
        assertEquals(QSNetworkFamily.wifiFamily, getFamilyFromTechno(QSNetworkTechno.wifi))
        assertEquals(QSNetworkFamily.ethernetFamily, getFamilyFromTechno(QSNetworkTechno.ethernet))
        assertEquals(QSNetworkFamily.notavailableFamily, getFamilyFromTechno(QSNetworkTechno.notAvailable))

        assertEquals("4G", QSNetworkFamily.getStringFromFamily(QSNetworkFamily._4GFamily))
        // Null gives the same label as unknownFamily, whatever that label is.
        assertEquals(QSNetworkFamily.getStringFromFamily(QSNetworkFamily.unknownFamily), QSNetworkFamily.getStringFromFamily(null))
    }

    @Test
    fun aCycleKeepsTheBestGenerationAndMixedNetworksAreIsho() {
        // a test that went down to 3G does not hide the 4G of the others
        assertEquals(QSNetworkFamily._4GFamily, getBestFamily(hashSetOf(setOf(QSNetworkFamily._4GFamily), setOf(QSNetworkFamily._3GFamily, QSNetworkFamily._4GFamily), null)))
        // A generic cellular entry gives way to a known generation in the same set.
        assertEquals(QSNetworkFamily._5GFamily, getBestFamily(hashSetOf(setOf(QSNetworkFamily.cellularFamily, QSNetworkFamily._5GFamily))))
        // With only cellular and unknown, cellular wins, so unknown ranks below it.
        assertEquals(QSNetworkFamily.cellularFamily, getBestFamily(hashSetOf(setOf(QSNetworkFamily.cellularFamily, QSNetworkFamily.unknownFamily))))
        // notavailableFamily next to wifi is ignored, so wifi alone decides.
        assertEquals(QSNetworkFamily.wifiFamily, getBestFamily(hashSetOf(setOf(QSNetworkFamily.wifiFamily), setOf(QSNetworkFamily.wifiFamily, QSNetworkFamily.notavailableFamily))))
        // wifi and cellular, or wifi and ethernet, in one cycle
        assertEquals(QSNetworkFamily.isho, getBestFamily(hashSetOf(setOf(QSNetworkFamily.wifiFamily), setOf(QSNetworkFamily._4GFamily))))
        // The mix counts even when both families come from one test's set rather than from
        // separate tests.
        assertEquals(QSNetworkFamily.isho, getBestFamily(hashSetOf(setOf(QSNetworkFamily.wifiFamily, QSNetworkFamily.ethernetFamily))))
        // nothing recorded
        assertEquals(QSNetworkFamily.unknownFamily, getBestFamily(hashSetOf(null, emptySet())))
        // not-available on its own is returned as it is, unlike the empty case above, which gives
        // unknown.
        assertEquals(QSNetworkFamily.notavailableFamily, getBestFamily(hashSetOf(setOf(QSNetworkFamily.notavailableFamily))))
    }
}
