/*
 * Holds a bitrate normalized to the ops unit, converting on the way in and on the way out.
 * Bit-based units divide by 8 and scale by 1000, while the ops-based units scale by 1024.
 */
package melnenix.TestModule.Model

import kotlin.math.pow

class QSBitrate {
    var value: Double = 0.0
    var unit: QSBitrateUnit = QSBitrateUnit.ops

    /**
     * Takes the value as already expressed in ops.
     */
    constructor(value: Double) {
        this.value = value
    }

    /**
     * Converts the value into ops and always stores ops as the unit; for example, 8 mbps becomes
     * 8/8*1000^2 = 1,000,000.
     */
    constructor(value: Double, unit: QSBitrateUnit) {
        this.unit = QSBitrateUnit.ops
        when (unit) {
            QSBitrateUnit.bps -> this.value = value/8
            QSBitrateUnit.kbps -> this.value = (value/8)*1000
            QSBitrateUnit.mbps -> this.value = (value/8)*(1000.0.pow(2.0))
            QSBitrateUnit.ops -> this.value = value
            QSBitrateUnit.kops -> this.value = value*1024
            QSBitrateUnit.mops -> this.value = value*(1024.0.pow(2.0))
        }

    }

    /**
     * Reverses the constructor's conversion without changing state; for example, 1,000,000 ops
     * gives 8 mbps or about 976.56 kops.
     */
    fun intoUnit(destinationUnit: QSBitrateUnit) : Double {
        return when (destinationUnit) {
            QSBitrateUnit.bps ->  this.value*8
            QSBitrateUnit.kbps -> (this.value*8)/1000
            QSBitrateUnit.mbps -> (this.value*8)/(1000.0.pow(2.0))
            QSBitrateUnit.ops -> this.value
            QSBitrateUnit.kops -> this.value/1024
            QSBitrateUnit.mops -> this.value/(1024.0.pow(2.0))
            else -> this.value
        }
    }
}
