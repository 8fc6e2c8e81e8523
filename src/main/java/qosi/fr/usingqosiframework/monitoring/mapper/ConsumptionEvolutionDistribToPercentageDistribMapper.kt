/*
 * Converts a cellular distribution into percentage shares for the 2G, 3G, 4G and not-available
 * families. The whole computation runs once in init, so the getters and hasData only read fields
 * fixed at construction.
 */
package qosi.fr.usingqosiframework.monitoring.mapper

import melnenix.Monitoring.QSCellularDistribution
import melnenix.TestModule.Model.QSNetworkFamily

internal class ConsumptionEvolutionDistribToPercentageDistribMapper(
    private val distribution: QSCellularDistribution
) {

    /* ** Attributes ** */

    private var twoGPercentage: Float = 0F
    private var threeGPercentage: Float = 0F
    private var fourGPercentage: Float = 0F
    private var notAvailablePercentage: Float = 0F
    private var containsNonAllZerosData: Boolean = false

    /* ** Init ** */
    init {
        compute()
    }

    /* ** Methods ** */
    private fun compute() {

        var twoGValue: Double = 0.toDouble()
        var threeGValue: Double = 0.toDouble()
        var fourGValue: Double = 0.toDouble()
        var notAvailbleValue: Double = 0.toDouble()

        // A family seen twice keeps its last value rather than a sum, and any other family makes
        // construction throw IllegalArgumentException.
        this.distribution.data.forEach { data ->
            when (data.first) {
                QSNetworkFamily._2GFamily -> {
                    twoGValue = data.second
                }
                QSNetworkFamily._3GFamily -> {
                    threeGValue = data.second
                }
                QSNetworkFamily._4GFamily -> {
                    fourGValue = data.second
                }
                QSNetworkFamily.notavailableFamily -> {
                    notAvailbleValue = data.second
                }
                else -> throw IllegalArgumentException("Unexpected QSNetworkFamily: ${data.first}")
            }
        }

        // For example, 2G 1, 3G 1, 4G 2 and not-available 0 give a total of 4 and shares of 25, 25
        // and 50 percent.
        val total: Float = (twoGValue + threeGValue + fourGValue + notAvailbleValue).toFloat()
        // A zero total skips the division, leaving every share at 0 and hasData false.
        if (total > 0) {
            this.containsNonAllZerosData = true
            this.twoGPercentage = (twoGValue.toFloat() * 100) / total
            this.threeGPercentage = (threeGValue.toFloat() * 100) / total
            this.fourGPercentage = (fourGValue.toFloat() * 100) / total
            this.notAvailablePercentage = (notAvailbleValue.toFloat() * 100) / total
        }

    }

    /**
     * True only when the summed values were positive.
     */
    fun hasData(): Boolean = this.containsNonAllZerosData

    /* ** Getters ** */
    fun get2GFamilyPercentage(): Float = this.twoGPercentage
    fun get3GFamilyPercentage(): Float = this.threeGPercentage
    fun get4GFamilyPercentage(): Float = this.fourGPercentage
}
