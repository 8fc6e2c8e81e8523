/*
 * Converts a voice end-cause distribution into error, normal and unknown percentage shares,
 * computed once in init and read through getters; hasData reports whether the total was positive.
 */
package qosi.fr.usingqosiframework.monitoring.mapper

import melnenix.Monitoring.QSEndCause
import melnenix.Monitoring.QSEndCauseStat

class VoiceEndCauseDistribToPercentageDistribMapper(
    private val distribution: QSEndCauseStat
) {

    /* ** Attributes ** */

    private var errorPercentage: Float = 0F
    private var normalPercentage: Float = 0F
    private var unknownPercentage: Float = 0F
    private var containsNonAllZerosData: Boolean = false

    /* ** Init ** */
    init {
        compute()
    }

    /* ** Methods ** */
    private fun compute() {

        var errorValue: Double = 0.toDouble()
        var normalValue: Double = 0.toDouble()
        var unknownValue: Double = 0.toDouble()

        // Each cause takes the last value seen for it, and any other cause throws
        // IllegalArgumentException during construction.
        this.distribution.data.forEach { data ->
            when (data.first) {
                QSEndCause.error -> {
                    errorValue = data.second
                }
                QSEndCause.normal -> {
                    normalValue = data.second
                }
                QSEndCause.unknown -> {
                    unknownValue = data.second
                }
                else -> throw IllegalArgumentException("Unexpected QSEndCause: ${data.first}")
            }
        }

        // For example, error 1, normal 3 and unknown 0 give a total of 4, so error is 25 percent
        // and normal 75 percent.
        val total: Float = (errorValue + normalValue + unknownValue).toFloat()
        // With a total of zero nothing is divided, and all shares stay 0.
        if (total > 0) {
            this.containsNonAllZerosData = true
            this.errorPercentage = (errorValue.toFloat() * 100) / total
            this.normalPercentage = (normalValue.toFloat() * 100) / total
            this.unknownPercentage = (unknownValue.toFloat() * 100) / total
        }

    }

    fun hasData(): Boolean = this.containsNonAllZerosData

    /* ** Getters ** */
    fun getErrorPercentage(): Float = this.errorPercentage
    fun getNormalPercentage(): Float = this.normalPercentage
    fun getUnknownPercentage(): Float = this.unknownPercentage
}
