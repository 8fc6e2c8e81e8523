/*
 * Checks two derived values of QSTestMetrics. averageBitrate divides bytes by elapsed time and
 * uses device traffic when the tester's own count is zero. initialisationDelay runs from the start
 * to initializedDate.
 */
package melnenix.TestModule.Model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date

class QSTestMetricsTest {

    @Test
    fun averageBitrateIsBytesOverElapsedTimeFallingBackToDeviceTraffic() {
        val metrics = QSTestMetrics(Date())
        assertEquals(0.0, metrics.averageBitrate.value, 0.0) // no time elapsed yet

        metrics.elapsedTime = 2000
        metrics.deviceDataTransfered = 400_000
        // 400,000 bytes over 2000 gives 200,000 octets per second, so elapsedTime is in
        // milliseconds.
        assertEquals(200_000.0, metrics.averageBitrate.value, 1e-9) // tester counted nothing

        metrics.dataTransfered = 1_000_000
        assertEquals(500_000.0, metrics.averageBitrate.value, 1e-9)
        // 500,000 octets per second times 8 is 4,000,000 bits per second, which is 4 Mbps.
        assertEquals(4.0, metrics.averageBitrate.intoUnit(QSBitrateUnit.mbps), 1e-9)
    }

    @Test
    fun initialisationDelayRunsFromTheStartToTheInitializedDate() {
        val metrics = QSTestMetrics(Date())
        assertEquals(0L, metrics.initialisationDelay)
        Thread.sleep(20)
        metrics.initializedDate = Date()
        assertTrue(metrics.nanoInitializedTime > metrics.nanoStartTime)
        // The 20 ms sleep leaves one millisecond of slack for rounding.
        assertTrue(metrics.initialisationDelay >= 19)
    }
}
