/*
 * Wraps one platform CellSignalStrength and, in its init block, copies the readings for its radio
 * technology into nullable Any? properties that callers read directly. The init block checks the
 * runtime subtype once, with separate branch sets for API 29 and above and for older devices. As a
 * result, at most one technology's property group is filled and every other group stays null. A
 * reading equal to the Int.MAX_VALUE unavailable marker is stored as null; any other reported Int
 * is stored as it is. Nothing recomputes these values later, so they are a snapshot of the object
 * passed to the constructor.
 */
package melnenix.SystemMetrics.Job

import android.os.Build
import android.telephony.CellSignalStrength
import android.telephony.CellSignalStrengthCdma
import android.telephony.CellSignalStrengthGsm
import android.telephony.CellSignalStrengthLte
import android.telephony.CellSignalStrengthNr
import android.telephony.CellSignalStrengthTdscdma
import android.telephony.CellSignalStrengthWcdma

/**
 * The constructor parameter is a mutable property, but reassigning it after construction changes
 * none of the readings below, because they are filled only once, in init.
 */
class QSCellSignalStrength(var cellSignalStrength: CellSignalStrength) {

    /**
     * Every reading is typed Any? and holds either a boxed Int or null, so a reader must cast to
     * Int before doing arithmetic. Null can mean three things: the platform reported the value as
     * unavailable, the wrapped object belongs to another technology, or the running API level
     * skipped that getter.
     */
    var cdmaDbm: Any? = null
    var cdmaEcio: Any? = null
    var cdmaLevel: Any? = null
    /**
     * The EVDO values come from the same CDMA object as the cdma properties above and are filled
     * in the same branch, so a CDMA object can populate both groups at once.
     */
    var evdoDbm: Any? = null
    var evdoEcio: Any? = null
    var evdoLevel: Any? = null
    var evdoSnr: Any? = null
    /**
     * Holds the combined level and ASU value of a CDMA object, taken from its generic level and
     * asuLevel getters rather than from the CDMA-specific or EVDO-specific ones.
     */
    var cdmaEvdoLevel: Any? = null
    var cdmaEvdoAsuLevel: Any? = null
    var gsmAsuLevel: Any? = null
    /**
     * Filled only on API 29 and above; on older devices it stays null even when the wrapped object
     * is GSM.
     */
    var gsmBitErrorRate: Any? = null
    var gsmDbm: Any? = null
    var gsmLevel: Any? = null
    /**
     * Filled only on API 30 and above, through the nested version check in the GSM branch.
     */
    var gsmRssi: Any? = null
    var lteAsuLevel: Any? = null
    var lteDbm: Any? = null
    var lteLevel: Any? = null
    var lteCqi: Any? = null
    var lteRsrp: Any? = null
    var lteRsrq: Any? = null
    /**
     * Read only in the API 29 and above branch; the older LTE branch never touches it.
     */
    var lteRssi: Any? = null
    var lteRssnr: Any? = null
    /**
     * The NR properties are filled only on API 29 and above, because the older branch has no NR
     * case.
     */
    var nrAsuLevel: Any? = null
    var nrCsiRsrp: Any? = null
    var nrCsiRsrq: Any? = null
    var nrCsiSinr: Any? = null
    var nrDbm: Any? = null
    var nrLevel: Any? = null
    var nrSsRsrp: Any? = null
    var nrSsRsrq: Any? = null
    var nrSsSinr: Any? = null
    /**
     * The TD-SCDMA properties are likewise filled only in the API 29 and above branch.
     */
    var tdScdmaRscp: Any? = null
    var tdScdmaAsuLevel: Any? = null
    var tdScdmaDbm: Any? = null
    var tdScdmaLevel: Any? = null
    /**
     * Filled only on API 30 and above; on lower levels a WCDMA object still fills the other three
     * WCDMA properties.
     */
    var wcdmaEcNo: Any? = null
    var wcdmaAsuLevel: Any? = null
    var wcdmaDbm: Any? = null
    var wcdmaLevel: Any? = null

    // Value reported by the platform when a measurement is unavailable
    private val INVALID_ = Int.MAX_VALUE

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so INVALID_ must
     * stay above this block. If it were moved below, it would still be 0 while this block runs: a
     * genuine reading of 0 would turn into null, and Int.MAX_VALUE would pass through as a value.
     */
    init {
        // Splits on API 29. The upper branch also matches NR and TD-SCDMA objects and reads
        // getters such as GSM bitErrorRate and LTE rssi. The lower branch reads only getters that
        // older devices provide. An object whose subtype matches no case leaves every property
        // null.
        if (Build.VERSION.SDK_INT >= 29) {
            // Explicit casts are needed throughout because cellSignalStrength is a var property,
            // which Kotlin will not smart-cast after an is check.
            if (cellSignalStrength is CellSignalStrengthCdma) {
                // Every reading follows one pattern: compare the getter against INVALID_, then
                // store the value or null. For example, a cdmaDbm of -85 is stored as -85, while
                // Int.MAX_VALUE for an unmeasured channel becomes null.
                this.cdmaDbm = if ((cellSignalStrength as CellSignalStrengthCdma).cdmaDbm != INVALID_)
                    (cellSignalStrength as CellSignalStrengthCdma).cdmaDbm
                else
                    null

                this.cdmaEcio = if ((cellSignalStrength as CellSignalStrengthCdma).cdmaEcio != INVALID_)
                    (cellSignalStrength as CellSignalStrengthCdma).cdmaEcio
                else
                    null

                this.cdmaLevel = if ((cellSignalStrength as CellSignalStrengthCdma).cdmaLevel != INVALID_)
                    (cellSignalStrength as CellSignalStrengthCdma).cdmaLevel
                else
                    null

                this.evdoDbm = if ((cellSignalStrength as CellSignalStrengthCdma).evdoDbm != INVALID_)
                    (cellSignalStrength as CellSignalStrengthCdma).evdoDbm
                else
                    null

                this.evdoEcio = if ((cellSignalStrength as CellSignalStrengthCdma).evdoEcio != INVALID_)
                    (cellSignalStrength as CellSignalStrengthCdma).evdoEcio
                else
                    null

                this.evdoLevel = if ((cellSignalStrength as CellSignalStrengthCdma).evdoLevel != INVALID_)
                    (cellSignalStrength as CellSignalStrengthCdma).evdoLevel
                else
                    null

                // The generic level getter is stored separately from cdmaLevel and evdoLevel, so
                // all three can be compared side by side.
                this.cdmaEvdoLevel = if ((cellSignalStrength as CellSignalStrengthCdma).level != INVALID_)
                    (cellSignalStrength as CellSignalStrengthCdma).level
                else
                    null

                this.cdmaEvdoAsuLevel =
                    if ((cellSignalStrength as CellSignalStrengthCdma).asuLevel != INVALID_)
                        (cellSignalStrength as CellSignalStrengthCdma).asuLevel
                    else
                        null
            } else if (cellSignalStrength is CellSignalStrengthGsm) {
                this.gsmAsuLevel = if ((cellSignalStrength as CellSignalStrengthGsm).asuLevel != INVALID_)
                    (cellSignalStrength as CellSignalStrengthGsm).asuLevel
                else
                    null

                // The bit error rate is screened against the same Int.MAX_VALUE marker as the
                // signal values, so an unavailable rate becomes null rather than a number.
                this.gsmBitErrorRate = if ((cellSignalStrength as CellSignalStrengthGsm).bitErrorRate != INVALID_)
                    (cellSignalStrength as CellSignalStrengthGsm).bitErrorRate
                else
                    null

                this.gsmDbm = if ((cellSignalStrength as CellSignalStrengthGsm).dbm != INVALID_)
                    (cellSignalStrength as CellSignalStrengthGsm).dbm
                else
                    null

                this.gsmLevel = if ((cellSignalStrength as CellSignalStrengthGsm).level != INVALID_)
                    (cellSignalStrength as CellSignalStrengthGsm).level
                else
                    null

                // The rssi getter is read only from API 30 up, so on API 29 a GSM object fills
                // four properties and gsmRssi stays null.
                if (Build.VERSION.SDK_INT >= 30) {
                    this.gsmRssi = if ((cellSignalStrength as CellSignalStrengthGsm).rssi != INVALID_)
                        (cellSignalStrength as CellSignalStrengthGsm).rssi
                    else
                        null
                }
            } else if (cellSignalStrength is CellSignalStrengthLte) {
                // On API 29 and above, the LTE case reads all eight LTE getters, including rssi,
                // with no further version checks.
                this.lteAsuLevel = if ((cellSignalStrength as CellSignalStrengthLte).asuLevel != INVALID_)
                    (cellSignalStrength as CellSignalStrengthLte).asuLevel
                else
                    null

                this.lteDbm = if ((cellSignalStrength as CellSignalStrengthLte).dbm != INVALID_)
                    (cellSignalStrength as CellSignalStrengthLte).dbm
                else
                    null

                this.lteLevel = if ((cellSignalStrength as CellSignalStrengthLte).level != INVALID_)
                    (cellSignalStrength as CellSignalStrengthLte).level
                else
                    null

                this.lteCqi = if ((cellSignalStrength as CellSignalStrengthLte).cqi != INVALID_)
                    (cellSignalStrength as CellSignalStrengthLte).cqi
                else
                    null

                this.lteRsrp = if ((cellSignalStrength as CellSignalStrengthLte).rsrp != INVALID_)
                    (cellSignalStrength as CellSignalStrengthLte).rsrp
                else
                    null

                this.lteRsrq = if ((cellSignalStrength as CellSignalStrengthLte).rsrq != INVALID_)
                    (cellSignalStrength as CellSignalStrengthLte).rsrq
                else
                    null

                this.lteRssi = if ((cellSignalStrength as CellSignalStrengthLte).rssi != INVALID_)
                    (cellSignalStrength as CellSignalStrengthLte).rssi
                else
                    null

                this.lteRssnr = if ((cellSignalStrength as CellSignalStrengthLte).rssnr != INVALID_)
                    (cellSignalStrength as CellSignalStrengthLte).rssnr
                else
                    null
            } else if (cellSignalStrength is CellSignalStrengthNr) {
                // Each of the nine NR readings is screened on its own, so an NR object can report
                // SS values while its CSI values are null, or the reverse.
                this.nrAsuLevel = if ((cellSignalStrength as CellSignalStrengthNr).asuLevel != INVALID_)
                    (cellSignalStrength as CellSignalStrengthNr).asuLevel
                else
                    null

                this.nrCsiRsrp = if ((cellSignalStrength as CellSignalStrengthNr).csiRsrp != INVALID_)
                    (cellSignalStrength as CellSignalStrengthNr).csiRsrp
                else
                    null

                this.nrCsiRsrq = if ((cellSignalStrength as CellSignalStrengthNr).csiRsrq != INVALID_)
                    (cellSignalStrength as CellSignalStrengthNr).csiRsrq
                else
                    null

                this.nrCsiSinr = if ((cellSignalStrength as CellSignalStrengthNr).csiSinr != INVALID_)
                    (cellSignalStrength as CellSignalStrengthNr).csiSinr
                else
                    null

                this.nrDbm = if ((cellSignalStrength as CellSignalStrengthNr).dbm != INVALID_)
                    (cellSignalStrength as CellSignalStrengthNr).dbm
                else
                    null

                this.nrLevel = if ((cellSignalStrength as CellSignalStrengthNr).level != INVALID_)
                    (cellSignalStrength as CellSignalStrengthNr).level
                else
                    null

                this.nrSsRsrp = if ((cellSignalStrength as CellSignalStrengthNr).ssRsrp != INVALID_)
                    (cellSignalStrength as CellSignalStrengthNr).ssRsrp
                else
                    null

                this.nrSsRsrq = if ((cellSignalStrength as CellSignalStrengthNr).ssRsrq != INVALID_)
                    (cellSignalStrength as CellSignalStrengthNr).ssRsrq
                else
                    null

                this.nrSsSinr = if ((cellSignalStrength as CellSignalStrengthNr).ssSinr != INVALID_)
                    (cellSignalStrength as CellSignalStrengthNr).ssSinr
                else
                    null
            } else if (cellSignalStrength is CellSignalStrengthTdscdma) {
                // A TD-SCDMA object fills four properties here. This case exists only in the upper
                // branch.
                this.tdScdmaRscp = if ((cellSignalStrength as CellSignalStrengthTdscdma).rscp != INVALID_)
                    (cellSignalStrength as CellSignalStrengthTdscdma).rscp
                else
                    null

                this.tdScdmaAsuLevel = if ((cellSignalStrength as CellSignalStrengthTdscdma).asuLevel != INVALID_)
                    (cellSignalStrength as CellSignalStrengthTdscdma).asuLevel
                else
                    null

                this.tdScdmaDbm = if ((cellSignalStrength as CellSignalStrengthTdscdma).dbm != INVALID_)
                    (cellSignalStrength as CellSignalStrengthTdscdma).dbm
                else
                    null

                this.tdScdmaLevel = if ((cellSignalStrength as CellSignalStrengthTdscdma).level != INVALID_)
                    (cellSignalStrength as CellSignalStrengthTdscdma).level
                else
                    null
            } else if (cellSignalStrength is CellSignalStrengthWcdma) {
                // The ecNo getter is read only from API 30 up, so on API 29 wcdmaEcNo stays null
                // while the ASU, dBm and level readings below are still taken.
                if (Build.VERSION.SDK_INT >= 30) {
                    this.wcdmaEcNo = if ((cellSignalStrength as CellSignalStrengthWcdma).ecNo != INVALID_)
                        (cellSignalStrength as CellSignalStrengthWcdma).ecNo
                    else
                        null
                }

                this.wcdmaAsuLevel =
                    if ((cellSignalStrength as CellSignalStrengthWcdma).asuLevel != INVALID_)
                        (cellSignalStrength as CellSignalStrengthWcdma).asuLevel
                    else
                        null

                this.wcdmaDbm = if ((cellSignalStrength as CellSignalStrengthWcdma).dbm != INVALID_)
                    (cellSignalStrength as CellSignalStrengthWcdma).dbm
                else
                    null

                this.wcdmaLevel = if ((cellSignalStrength as CellSignalStrengthWcdma).level != INVALID_)
                    (cellSignalStrength as CellSignalStrengthWcdma).level
                else
                    null
            }
        } else {
            // The pre-29 branch matches only the CDMA, GSM, LTE and WCDMA subtypes. Its CDMA case
            // reads the same eight getters as the upper branch.
            if (cellSignalStrength is CellSignalStrengthCdma) {
                this.cdmaDbm = if ((cellSignalStrength as CellSignalStrengthCdma).cdmaDbm != INVALID_)
                    (cellSignalStrength as CellSignalStrengthCdma).cdmaDbm
                else
                    null

                this.cdmaEcio = if ((cellSignalStrength as CellSignalStrengthCdma).cdmaEcio != INVALID_)
                    (cellSignalStrength as CellSignalStrengthCdma).cdmaEcio
                else
                    null

                this.cdmaLevel = if ((cellSignalStrength as CellSignalStrengthCdma).cdmaLevel != INVALID_)
                    (cellSignalStrength as CellSignalStrengthCdma).cdmaLevel
                else
                    null

                this.evdoDbm = if ((cellSignalStrength as CellSignalStrengthCdma).evdoDbm != INVALID_)
                    (cellSignalStrength as CellSignalStrengthCdma).evdoDbm
                else
                    null

                this.evdoEcio = if ((cellSignalStrength as CellSignalStrengthCdma).evdoEcio != INVALID_)
                    (cellSignalStrength as CellSignalStrengthCdma).evdoEcio
                else
                    null

                this.evdoLevel = if ((cellSignalStrength as CellSignalStrengthCdma).evdoLevel != INVALID_)
                    (cellSignalStrength as CellSignalStrengthCdma).evdoLevel
                else
                    null

                this.cdmaEvdoLevel = if ((cellSignalStrength as CellSignalStrengthCdma).level != INVALID_)
                    (cellSignalStrength as CellSignalStrengthCdma).level
                else
                    null

                this.cdmaEvdoAsuLevel =
                    if ((cellSignalStrength as CellSignalStrengthCdma).asuLevel != INVALID_)
                        (cellSignalStrength as CellSignalStrengthCdma).asuLevel
                    else
                        null
            } else if (cellSignalStrength is CellSignalStrengthGsm) {
                // On older devices a GSM object fills only the ASU, dBm and level readings;
                // gsmBitErrorRate and gsmRssi stay null.
                this.gsmAsuLevel = if ((cellSignalStrength as CellSignalStrengthGsm).asuLevel != INVALID_)
                    (cellSignalStrength as CellSignalStrengthGsm).asuLevel
                else
                    null

                this.gsmDbm = if ((cellSignalStrength as CellSignalStrengthGsm).dbm != INVALID_)
                    (cellSignalStrength as CellSignalStrengthGsm).dbm
                else
                    null

                this.gsmLevel = if ((cellSignalStrength as CellSignalStrengthGsm).level != INVALID_)
                    (cellSignalStrength as CellSignalStrengthGsm).level
                else
                    null
            } else if (cellSignalStrength is CellSignalStrengthLte) {
                this.lteAsuLevel = if ((cellSignalStrength as CellSignalStrengthLte).asuLevel != INVALID_)
                    (cellSignalStrength as CellSignalStrengthLte).asuLevel
                else
                    null

                this.lteDbm = if ((cellSignalStrength as CellSignalStrengthLte).dbm != INVALID_)
                    (cellSignalStrength as CellSignalStrengthLte).dbm
                else
                    null

                this.lteLevel = if ((cellSignalStrength as CellSignalStrengthLte).level != INVALID_)
                    (cellSignalStrength as CellSignalStrengthLte).level
                else
                    null

                // The cqi, rsrp, rsrq and rssnr readings are taken only from API 26 up. On API 25
                // and below, an LTE object fills just lteAsuLevel, lteDbm and lteLevel, and
                // lteRssi is left null at every level below 29.
                if (Build.VERSION.SDK_INT >= 26) {
                    this.lteCqi = if ((cellSignalStrength as CellSignalStrengthLte).cqi != INVALID_)
                        (cellSignalStrength as CellSignalStrengthLte).cqi
                    else
                        null

                    this.lteRsrp = if ((cellSignalStrength as CellSignalStrengthLte).rsrp != INVALID_)
                        (cellSignalStrength as CellSignalStrengthLte).rsrp
                    else
                        null

                    this.lteRsrq = if ((cellSignalStrength as CellSignalStrengthLte).rsrq != INVALID_)
                        (cellSignalStrength as CellSignalStrengthLte).rsrq
                    else
                        null

                    this.lteRssnr =
                        if ((cellSignalStrength as CellSignalStrengthLte).rssnr != INVALID_)
                            (cellSignalStrength as CellSignalStrengthLte).rssnr
                        else
                            null
                }
            } else if (cellSignalStrength is CellSignalStrengthWcdma) {
                if (Build.VERSION.SDK_INT >= 30) {
                    this.wcdmaEcNo = if ((cellSignalStrength as CellSignalStrengthWcdma).ecNo != INVALID_)
                        (cellSignalStrength as CellSignalStrengthWcdma).ecNo
                    else
                        null
                }

                this.wcdmaAsuLevel =
                    if ((cellSignalStrength as CellSignalStrengthWcdma).asuLevel != INVALID_)
                        (cellSignalStrength as CellSignalStrengthWcdma).asuLevel
                    else
                        null

                // The WCDMA dBm, ASU and level readings are taken on every API level, unlike ecNo
                // just above.
                this.wcdmaDbm = if ((cellSignalStrength as CellSignalStrengthWcdma).dbm != INVALID_)
                    (cellSignalStrength as CellSignalStrengthWcdma).dbm
                else
                    null

                this.wcdmaLevel = if ((cellSignalStrength as CellSignalStrengthWcdma).level != INVALID_)
                    (cellSignalStrength as CellSignalStrengthWcdma).level
                else
                    null
            }
        }
    }
}
