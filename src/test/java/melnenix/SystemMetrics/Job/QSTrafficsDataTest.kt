/*
 * getTraffic adds the cellular and Wi-Fi counters of one direction: download 1000 + 200 = 1200,
 * upload 30 + 4 = 34. Stationary or null adds all four, giving 1234.
 */
package melnenix.SystemMetrics.Job

import melnenix.TestModule.Model.QSTrafficDirection
import org.junit.Assert.assertEquals
import org.junit.Test

class QSTrafficsDataTest {

    private val data = QSTrafficsData().apply {
        setCellularDownloadTraffic(1000)
        setWifiDownloadTraffic(200)
        setCellularUploadTraffic(30)
        setWifiUploadTraffic(4)
    }

    @Test
    fun downloadAndUploadAddCellularAndWifiInTheirDirection() {
        assertEquals(1200L, data.getTraffic(QSTrafficDirection.download))
        assertEquals(34L, data.getTraffic(QSTrafficDirection.upload))
    }

    @Test
    fun stationaryOrNoDirectionCountsBoth() {
        assertEquals(1234L, data.getTraffic(QSTrafficDirection.stationary))
        // A null direction takes the same branch as stationary.
        assertEquals(1234L, data.getTraffic(null))
    }
}
