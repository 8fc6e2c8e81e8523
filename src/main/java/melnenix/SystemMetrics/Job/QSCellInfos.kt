/*
 * Finds the registered (serving) cell in a list of CellInfo entries as soon as the object is
 * built, and stores its platform identity, signal strength, network type and measurement age in
 * public fields. The constructor runs the lookup once through init, and every field is final by
 * the time the caller gets the object. QSCellSignalStrength and QSCellIdentity wrap the platform
 * objects, and older releases build the identity wrapper from individual getters instead. The two
 * show methods only read those fields and log GSM or LTE details under the tag CellInfo, so they
 * give useful output only after a registered cell was found.
 */
package melnenix.SystemMetrics.Job

import android.os.Build
import android.os.SystemClock
import android.telephony.CellIdentity
import android.telephony.CellIdentityGsm
import android.telephony.CellIdentityLte
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrength
import android.telephony.CellSignalStrengthGsm
import android.telephony.CellSignalStrengthLte
import android.util.Log

class QSCellInfos(allCellInfos: List<CellInfo?>?) {
    private val INVALID_ = Int.MAX_VALUE
    /**
     * Set to true once a registered cell is found, and set back to false if any later step throws,
     * so it can be false even when some fields below were already filled.
     */
    var hasRegisteredCell = false
    /**
     * Holds the CellInfo returned by setServingCell, and is null when the list is null or the
     * lookup fails.
     */
    var servingCell: CellInfo? = null
    /**
     * On Q and later this is set for every recognised cell type; below Q it is set only on P and
     * later, so on older releases it stays null.
     */
    var servingCellIdentity: CellIdentity? = null
    var servingCellSignalStrength: CellSignalStrength? = null
    /**
     * Stays null below N, and also stays null for an unrecognised cell type on Q and later.
     */
    var qsCellSignalStrength: QSCellSignalStrength? = null
    var qsCellIdentity: QSCellIdentity? = null
    /**
     * Stays null if an exception happens before a type is assigned, and becomes none for a
     * CellInfo subclass that no branch matches.
     */
    var servingCellType: QSCellInfoType? = null
    /**
     * Age of the measurement in milliseconds, relative to the elapsed-realtime clock; it stays 0
     * below Q.
     */
    var lastUpdate: Long = 0

    // Picks the first registered cell and fills identity, signal strength and type from it.
    // Any failure (including no registered cell) resets hasRegisteredCell and yields null.
    private fun setServingCell(allCellInfos: List<CellInfo?>?): CellInfo? {
        try {
            if (allCellInfos == null) {
                hasRegisteredCell = false
                return null
            }
            // first throws NoSuchElementException when no entry is registered, and a null entry
            // checked before the match makes the !! throw; both go to the catch below.
            val mCellInfo = allCellInfos.first { it?.isRegistered!! }!!
            hasRegisteredCell = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Both results are in milliseconds: on R and later timestampMillis is scaled to
                // nanoseconds first, while below R timeStamp is already in nanoseconds. For
                // example, 5,000,000,000 ns now minus 4,200 ms times 1,000,000 gives 800,000,000
                // ns, divided by 1,000,000 gives 800 ms.
                lastUpdate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    (SystemClock.elapsedRealtimeNanos()-mCellInfo.timestampMillis*1000000)/1000000
                } else {
                    ((SystemClock.elapsedRealtimeNanos()-mCellInfo.timeStamp)/1000000)
                }

                // CellInfoNr can be matched here because this branch runs only on Q and later.
                when (mCellInfo) {
                     is CellInfoWcdma -> {
                         servingCellIdentity = mCellInfo.cellIdentity
                         servingCellSignalStrength = mCellInfo.cellSignalStrength
                         servingCellType = QSCellInfoType.wcdma
                     }
                    is CellInfoCdma -> {
                        servingCellIdentity = mCellInfo.cellIdentity
                        servingCellSignalStrength = mCellInfo.cellSignalStrength
                        servingCellType = QSCellInfoType.cdma
                    }
                    is CellInfoGsm -> {
                        servingCellIdentity = mCellInfo.cellIdentity
                        servingCellSignalStrength = mCellInfo.cellSignalStrength
                        servingCellType = QSCellInfoType.gsm
                    }
                     is CellInfoLte -> {
                        servingCellIdentity = mCellInfo.cellIdentity
                        servingCellSignalStrength = mCellInfo.cellSignalStrength
                        servingCellType = QSCellInfoType.lte
                    }
                    is CellInfoNr -> {
                        servingCellIdentity = mCellInfo.cellIdentity
                        servingCellSignalStrength = mCellInfo.cellSignalStrength
                        servingCellType = QSCellInfoType.nr
                    }
                    else -> {
                        servingCellType = QSCellInfoType.none
                    }
                }
                // For an unmatched type the wrappers are not built, so qsCellSignalStrength and
                // qsCellIdentity keep their current values.
                if (servingCellType != QSCellInfoType.none) {
                    qsCellSignalStrength = servingCellSignalStrength?.let { QSCellSignalStrength(it) }
                    qsCellIdentity = QSCellIdentity(servingCellIdentity)
                }
            } else {
                // Below Q there is no NR branch. Each type stores the platform identity on P and
                // later, and otherwise builds QSCellIdentity directly from the identity getters,
                // passing null for values whose getters need a newer release.
                when (mCellInfo) {
                     is CellInfoCdma -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            servingCellIdentity = mCellInfo.cellIdentity
                        } else {
                            val mCellIdentity = mCellInfo.cellIdentity
                            // This overload takes the CDMA location pair and the network, system
                            // and base station ids, in that order.
                            qsCellIdentity = QSCellIdentity(
                                mCellIdentity!!.latitude,
                                mCellIdentity.longitude,
                                mCellIdentity.networkId,
                                mCellIdentity.systemId,
                                mCellIdentity.basestationId
                            )
                        }
                        servingCellSignalStrength = mCellInfo.cellSignalStrength
                        servingCellType = QSCellInfoType.cdma
                    }
                     is CellInfoGsm -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            servingCellIdentity = mCellInfo.cellIdentity
                        } else {
                            val mCellIdentity = mCellInfo.cellIdentity
                            // The GSM overload takes arfcn, bsic, cid, lac, mcc, mnc and operator;
                            // arfcn and bsic need N.
                            qsCellIdentity = QSCellIdentity(
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) mCellIdentity!!.arfcn else null,
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) mCellIdentity!!.bsic else null,
                                mCellIdentity!!.cid,
                                mCellIdentity.lac,
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) mCellIdentity.mccString else null,
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) mCellIdentity.mncString else null,
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) mCellIdentity.mobileNetworkOperator else null
                            )
                        }
                        servingCellSignalStrength = mCellInfo.cellSignalStrength
                        servingCellType = QSCellInfoType.gsm
                    }
                     is CellInfoLte -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            servingCellIdentity = mCellInfo.cellIdentity
                        } else {
                            val mCellIdentity = mCellInfo.cellIdentity
                            // The first argument is always null here, followed by bandwidth, ci,
                            // earfcn, mcc, mnc, pci and tac.
                            qsCellIdentity = QSCellIdentity(
                                null,
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) mCellIdentity!!.bandwidth else null,
                                mCellIdentity!!.ci,
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) mCellIdentity.earfcn else null,
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) mCellIdentity.mccString else null,
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) mCellIdentity.mncString else null,
                                mCellIdentity.pci,
                                mCellIdentity.tac
                            )
                        }
                        servingCellSignalStrength = mCellInfo.cellSignalStrength
                        servingCellType = QSCellInfoType.lte
                    }
                     is CellInfoWcdma -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            servingCellIdentity = mCellInfo.cellIdentity
                        } else {
                            val mCellIdentity = mCellInfo.cellIdentity
                            // The WCDMA overload takes cid, lac, psc and uarfcn; uarfcn is
                            // available only from N.
                            qsCellIdentity = QSCellIdentity(
                                mCellIdentity!!.cid,
                                mCellIdentity.lac,
                                mCellIdentity.psc,
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) mCellIdentity.uarfcn else null
                            )
                        }
                        servingCellSignalStrength = mCellInfo.cellSignalStrength
                        servingCellType = QSCellInfoType.wcdma
                    }
                    else -> {
                        // Fails (and is caught below) when no identity is known yet
                        servingCellIdentity = servingCellIdentity!!
                        servingCellType = QSCellInfoType.none
                    }
                }
                // Wrapping the strength needs N; below it qsCellSignalStrength remains null even
                // though servingCellSignalStrength is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    qsCellSignalStrength = servingCellSignalStrength?.let { QSCellSignalStrength(it) }
                }
                // On P the identity wrapper is rebuilt from the platform identity, the same way
                // the Q path does it; below P it was already built inside the matching branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    qsCellIdentity = QSCellIdentity(servingCellIdentity)
                }
            }
            return mCellInfo
        } catch (e: Exception) {
            // Fields assigned before the exception keep their values; only hasRegisteredCell is
            // reset, and the method returns null to init.
            e.printStackTrace()
            hasRegisteredCell = false
        }
        return null
    }

    /**
     * Logs dbm, level and asu for GSM, and adds cqi, rsrp, rsrq, rssi and rssnr for LTE; any other
     * strength type, or a null one, logs nothing.
     */
    fun showSignalStrength() {
        if (servingCellSignalStrength is CellSignalStrengthGsm) {
            val dbm = (servingCellSignalStrength as CellSignalStrengthGsm).dbm
            val level = (servingCellSignalStrength as CellSignalStrengthGsm).level
            val asuLevel = (servingCellSignalStrength as CellSignalStrengthGsm).asuLevel
            Log.d("CellInfo","dbm :$dbm  level :$level   asulevel:$asuLevel  lastUpdate:" +lastUpdate)
        }else if(servingCellSignalStrength is CellSignalStrengthLte)
        {
            // The whole LTE log is gated on Q, so LTE cells on older releases produce no output.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val dbm = (servingCellSignalStrength as CellSignalStrengthLte).dbm
                val level = (servingCellSignalStrength as CellSignalStrengthLte).level
                val asuLevel = (servingCellSignalStrength as CellSignalStrengthLte).asuLevel
                val cqi = (servingCellSignalStrength as CellSignalStrengthLte).cqi
                val rsrp = (servingCellSignalStrength as CellSignalStrengthLte).rsrp
                val rsrq = (servingCellSignalStrength as CellSignalStrengthLte).rsrq
                val rssi = (servingCellSignalStrength as CellSignalStrengthLte).rssi
                val rssnr = (servingCellSignalStrength as CellSignalStrengthLte).rssnr
                Log.d("CellInfo", "dbm :$dbm  level :$level   asulevel:$asuLevel  cqi :$cqi  rsrp :" +
                        "$rsrp  rsrq :$rsrq   rssi :$rssi   rssnr :$rssnr   lastUpdate:" +lastUpdate)
            }
        }
    }

    /**
     * Logs GSM or LTE identity fields only on P and later; below P servingCellIdentity is never
     * set, so nothing would match anyway.
     */
    fun showCellIdentity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if(servingCellIdentity is CellIdentityGsm)
            {
                val arfcn = (servingCellIdentity as CellIdentityGsm).arfcn
                val lac = (servingCellIdentity as CellIdentityGsm).lac
                val cid = (servingCellIdentity as CellIdentityGsm).cid
                val mcc = (servingCellIdentity as CellIdentityGsm).mccString
                val mnc = (servingCellIdentity as CellIdentityGsm).mncString
                val bsic = (servingCellIdentity as CellIdentityGsm).bsic
                Log.d("CellInfo","arfcn :$arfcn  lac :" +
                        "$lac   cid:$cid   mcc :$mcc mnc :$mnc  bsic :$bsic lastUpdate:" +lastUpdate)
            }else if(servingCellIdentity is CellIdentityLte)
            {
                // LTE identity is logged only on Q and later, so an LTE cell on P prints nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val bandwidth = (servingCellIdentity as CellIdentityLte).bandwidth
                    val earfcn = (servingCellIdentity as CellIdentityLte).earfcn
                    val mcc = (servingCellIdentity as CellIdentityLte).mccString
                    val mnc = (servingCellIdentity as CellIdentityLte).mncString
                    val ci = (servingCellIdentity as CellIdentityLte).ci
                    val pci = (servingCellIdentity as CellIdentityLte).pci
                    val tac = (servingCellIdentity as CellIdentityLte).tac
                    val mobileNetworkOperator = (servingCellIdentity as CellIdentityLte).mobileNetworkOperator
                    Log.d("CellInfo","bandwidth :$bandwidth   earfcn:$earfcn  mcc :$mcc mnc :$mnc" +
                            "  ci :$ci  pci :$pci  tac :$tac  mno :$mobileNetworkOperator lastUpdate:" +lastUpdate)
                }
            }

        }
    }

    /**
     * This is the only call to setServingCell, so the object is a snapshot of the list it was
     * built from, and fresh data needs a new instance.
     */
    init {
        servingCell = setServingCell(allCellInfos)
    }
}
