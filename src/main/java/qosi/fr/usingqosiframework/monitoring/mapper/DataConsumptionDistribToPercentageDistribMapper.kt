/*
 * Converts a data-usage distribution of byte counts into four megabyte values (cellular and wifi,
 * download and upload) at construction time. The getters return those stored values, and hasData
 * reports whether any is positive.
 */
package qosi.fr.usingqosiframework.monitoring.mapper

import kotlin.math.ceil
import melnenix.Monitoring.QSDataUsage
import melnenix.Monitoring.QSDataUsageDistribution

class DataConsumptionDistribToPercentageDistribMapper(private val distribution: QSDataUsageDistribution) {
    private var xGDownloadInMo: Float = 0.toFloat()
    private var xGUploadInMo: Float = 0.toFloat()
    private var wifiDownloadInMo: Float = 0.toFloat()
    private var wifiUploadInMo: Float = 0.toFloat()

    init {
        compute()
    }

    /**
     * For each kind, the last matching entry wins. A kind that is absent stays 0, and an
     * unrecognised kind throws IllegalArgumentException.
     */
    private fun compute() {
        var cellDownload = 0.0
        var cellUpload = 0.0
        var wifiDownload = 0.0
        var wifiUpload = 0.0
        for (dataUsage in distribution.data) {
            when (dataUsage.first) {
                QSDataUsage.cellDown -> cellDownload = dataUsage.second
                QSDataUsage.cellUp -> cellUpload = dataUsage.second
                QSDataUsage.wifiDown -> wifiDownload = dataUsage.second
                QSDataUsage.wifiUp -> wifiUpload = dataUsage.second
                else -> throw IllegalArgumentException("Unexpected QSDataUsage: " + dataUsage.first)
            }
        }

        // Convert bytes to MB, rounded up to four decimals
        val TO_MO = 1024*1024.toDouble()
        // Example: 1000 bytes becomes 0.00095367 MB, times 10000 is 9.5367, ceil gives 10, so the
        // value is 0.001. As another example, 1572864 bytes gives exactly 1.5.
        val FOUR_DECIMALS_NEAREST = 10000.toDouble()
        this.xGDownloadInMo = (ceil(cellDownload / TO_MO * FOUR_DECIMALS_NEAREST) / FOUR_DECIMALS_NEAREST).toFloat()
        this.xGUploadInMo = (ceil((cellUpload / TO_MO) * FOUR_DECIMALS_NEAREST) / FOUR_DECIMALS_NEAREST).toFloat()
        this.wifiDownloadInMo = (ceil(wifiDownload / TO_MO * FOUR_DECIMALS_NEAREST) / FOUR_DECIMALS_NEAREST).toFloat()
        this.wifiUploadInMo = (ceil(wifiUpload / TO_MO * FOUR_DECIMALS_NEAREST) / FOUR_DECIMALS_NEAREST).toFloat()

    }

    /**
     * Despite the name, each getter returns megabytes, not a percentage.
     */
    fun getxGDownloadFamilyPercentage(): Float {
        return xGDownloadInMo
    }

    fun getxGUploadFamilyPercentage(): Float {
        return xGUploadInMo
    }

    fun getWifiDownloadFamilyPercentage(): Float {
        return wifiDownloadInMo
    }

    fun getWifiUploadFamilyPercentage(): Float {
        return wifiUploadInMo
    }

    /**
     * An empty distribution leaves all four values at 0, so this returns false. Any positive byte
     * count rounds up to at least 0.0001 and makes it true.
     */
    fun hasData() : Boolean {
        return xGDownloadInMo > 0 || xGUploadInMo > 0 || wifiDownloadInMo > 0 || wifiUploadInMo > 0
    }
}
