package melnenix.TestModule.Model

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * A bitrate is held in octets per second: bit units divide by 8 with decimal prefixes, octet
 * units use 1024.
 */
class QSBitrateTest {

    @Test
    fun valuesAreHeldInOctetsPerSecondAndConvertBothWays() {
        assertEquals(1000.0, QSBitrate(8.0, QSBitrateUnit.kbps).value, 1e-9)
        assertEquals(125_000.0, QSBitrate(1.0, QSBitrateUnit.mbps).value, 1e-9)
        assertEquals(2.0, QSBitrate(16.0, QSBitrateUnit.bps).value, 1e-9)
        assertEquals(2048.0, QSBitrate(2.0, QSBitrateUnit.kops).value, 1e-9)
        assertEquals(1_048_576.0, QSBitrate(1.0, QSBitrateUnit.mops).value, 1e-9)
        assertEquals(QSBitrateUnit.ops, QSBitrate(1.0, QSBitrateUnit.mbps).unit)

        val rate = QSBitrate(125_000.0) // already in ops
        assertEquals(1_000_000.0, rate.intoUnit(QSBitrateUnit.bps), 1e-9)
        assertEquals(1000.0, rate.intoUnit(QSBitrateUnit.kbps), 1e-9)
        assertEquals(1.0, rate.intoUnit(QSBitrateUnit.mbps), 1e-9)
        assertEquals(125_000.0 / 1024, rate.intoUnit(QSBitrateUnit.kops), 1e-9)
        assertEquals(125_000.0 / (1024 * 1024), rate.intoUnit(QSBitrateUnit.mops), 1e-9)

        // a round trip through every unit gives the value back
        for (unit in QSBitrateUnit.values()) {
            assertEquals(unit.name, 42.5, QSBitrate(42.5, unit).intoUnit(unit), 1e-9)
        }
    }
}
