/*
 * Converts a network distribution into percentage shares for the cellular, Wi-Fi, Ethernet,
 * unknown and not-available families. compute runs once from init, so every getter returns a value
 * fixed at construction. hasData tells whether those shares were actually derived or are the zero
 * defaults.
 */
package qosi.fr.usingqosiframework.monitoring.mapper

import melnenix.Monitoring.QSNetworkDistribution
import melnenix.TestModule.Model.QSNetworkFamily

internal class NetworkEvolutionDistribToPercentageDistribMapper(
    private val distribution: QSNetworkDistribution
) {

    /* ** Attributes ** */

    private var cellularPercentage: Float = 0F
    private var wifiPercentage: Float = 0F
    private var ethernetPercentage: Float = 0F
    private var unknownPercentage: Float = 0F
    private var notAvailablePercentage: Float = 0F
    private var containsNonAllZerosData: Boolean = false

    /* ** Init ** */
    init {
        compute()
    }

    /* ** Methods ** */
    private fun compute() {

        var cellularValue: Double = 0.toDouble()
        var wifiValue: Double = 0.toDouble()
        var ethernetValue: Double = 0.toDouble()
        var unknownValue: Double = 0.toDouble()
        var notAvailbleValue: Double = 0.toDouble()

        // Values are assigned, not added, so a repeated family keeps its last value, and a family
        // outside these five throws IllegalArgumentException from the constructor.
        this.distribution.data.forEach { data ->
            when (data.first) {
                QSNetworkFamily.cellularFamily -> {
                    cellularValue = data.second
                }
                QSNetworkFamily.wifiFamily -> {
                    wifiValue = data.second
                }
                QSNetworkFamily.ethernetFamily -> {
                    ethernetValue = data.second
                }
                QSNetworkFamily.unknownFamily -> {
                    unknownValue = data.second
                }
                QSNetworkFamily.notavailableFamily -> {
                    notAvailbleValue = data.second
                }
                else -> throw IllegalArgumentException("Unexpected QSNetworkFamily: ${data.first}")
            }
        }

        // Sums in Double, then narrows to Float. For example, cellular 3, Wi-Fi 1 and the rest 0
        // give a total of 4, so cellular is 75 percent and Wi-Fi 25 percent.
        val total: Float = (cellularValue + wifiValue + ethernetValue + unknownValue + notAvailbleValue).toFloat()
        // Guards against dividing by zero: an empty or all-zero distribution leaves all five
        // shares at 0.
        if (total > 0) {
            this.containsNonAllZerosData = true
            this.cellularPercentage = (cellularValue.toFloat() * 100) / total
            this.wifiPercentage = (wifiValue.toFloat() * 100) / total
            this.ethernetPercentage = (ethernetValue.toFloat() * 100) / total
            this.unknownPercentage = (unknownValue.toFloat() * 100) / total
            this.notAvailablePercentage = (notAvailbleValue.toFloat() * 100) / total
        }

    }

    /**
     * Distinguishes a real 0 percent share from the default left when the total was not positive.
     */
    fun hasData(): Boolean = this.containsNonAllZerosData

    /* ** Getters ** */
    fun getCellularFamilyPercentage(): Float = this.cellularPercentage
    fun getWifiFamilyPercentage(): Float = this.wifiPercentage
    fun getEthernetFamilyPercentage(): Float = this.ethernetPercentage
    fun getUnknownFamilyPercentage(): Float = this.unknownPercentage
    fun getNotAvailableFamilyPercentage(): Float = this.notAvailablePercentage
}
