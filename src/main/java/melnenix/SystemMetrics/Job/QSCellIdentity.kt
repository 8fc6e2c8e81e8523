/*
 * Turns an Android CellIdentity of one radio technology into a flat holder of nullable fields, or
 * fills the same fields directly through one of four secondary constructors. The init block checks
 * the identity's runtime subclass and copies that technology's values, turning the API's
 * "unavailable" sentinels into null, so any field the technology does not report stays null. Every
 * secondary constructor first delegates with a null identity, which makes init set nothing, and
 * then assigns its own arguments. Below API P nothing is read from the identity.
 */
package melnenix.SystemMetrics.Job

import android.os.Build
import android.telephony.CellIdentity
import android.telephony.CellIdentityCdma
import android.telephony.CellIdentityGsm
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityNr
import android.telephony.CellIdentityWcdma

/**
 * The identity is read only once, during construction; reassigning identity later does not refill
 * the fields, and changing the fields never touches the identity.
 */
class QSCellIdentity(var identity: CellIdentity?) {

    // Values the telephony API reports when a field is unavailable
    private val INVALID_ = Int.MAX_VALUE
    /**
     * Used only for the NR nci check, because nci is a Long and must be compared against
     * Long.MAX_VALUE rather than the Int sentinel.
     */
    private val INVALID_LONG_ = Long.MAX_VALUE

    /**
     * These fields must stay above the init block, because Kotlin runs property initializers and
     * init blocks in source order, so a field declared below it would be reset to null after init
     * wrote it. Numeric values are stored boxed as Any?, so readers must cast, for example cid as
     * Int.
     */
    var cid:Any? = null
    var lac:Any? = null
    var mccString:Any? = null
    var mncString:Any? = null

    var baseStationId:Any? = null
    var latitude:Any? = null
    var longitude:Any? = null
    var networkId:Any? = null
    var systemId:Any? = null

    var arfcn:Any? = null
    var bsic:Any? = null
    var mobileNetworkOperator:Any? = null

    /**
     * Holds the band array as text from contentToString, so bands [3, 7] become "[3, 7]" and an
     * empty array becomes "[]"; it stays null when not read.
     */
    var bands:String? = null
    var bandWidth:Any? = null

    var ci:Any? = null
    var earfcn:Any? = null
    var pci:Any? = null

    var tac:Any? = null

    var nci:Any? = null
    var nrarfcn:Any? = null

    var psc:Any? = null
    var uarfcn:Any? = null

    /**
     * Shaped like LTE. The overloads take eight, seven, five and four parameters, so a call is
     * resolved by its argument count. Because this(null) has already run init with no identity,
     * these assignments are the only source of the values, and nothing here filters sentinels.
     */
    constructor(
        bands: String?,
        bandWidth:Any?,
        ci:Any?,
        earfcn:Any?,
        mccString: String?,
        mncString: String?,
        pci:Any?,
        tac:Any?,
    ): this(null) {
        this.tac = tac
        this.bands = bands
        this.bandWidth = bandWidth
        this.ci = ci
        this.earfcn = earfcn
        this.mccString = mccString
        this.mncString = mncString
        this.pci = pci
    }

    /**
     * Shaped like GSM; the seven arguments are stored exactly as passed, after the same
     * null-identity delegation.
     */
    constructor(
        arfcn:Any?,
        bsic:Any?,
        cid:Any?,
        lac:Any?,
        mccString: String?,
        mncString: String?,
        mobileNetworkOperator:Any?,
    ): this(null) {
        this.arfcn = arfcn
        this.bsic = bsic
        this.cid = cid
        this.lac = lac
        this.mccString = mccString
        this.mncString = mncString
        this.mobileNetworkOperator = mobileNetworkOperator
    }

    /**
     * Shaped like CDMA; latitude and longitude are typed Int? here, while the other three fields
     * accept any value.
     */
    constructor(
        latitude:Int?,
        longitude:Int?,
        networkId:Any?,
        systemId:Any?,
        baseStationId:Any?,
    ): this(null) {
        this.latitude = latitude
        this.longitude = longitude
        this.networkId = networkId
        this.systemId = systemId
        this.baseStationId = baseStationId
    }

    /**
     * Shaped like WCDMA; mccString and mncString are left null by this constructor.
     */
    constructor(
        cid:Any?,
        lac:Any?,
        psc:Any?,
        uarfcn:Any?,
    ): this(null) {
        this.cid = cid
        this.lac = lac
        this.psc = psc
        this.uarfcn = uarfcn
    }

    /**
     * Runs as part of the primary constructor and therefore before every secondary constructor
     * body; with a null identity no is-check matches and every field keeps null.
     */
    init {
        // From Q up, five technologies including NR are handled; on exactly P the same set without
        // NR is handled.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // Each branch reads only its own subclass's getters. An Int value equal to
            // Int.MAX_VALUE becomes null, so ci 12345 is kept as 12345 while ci 2147483647 becomes
            // null. MCC and MNC strings are copied unchecked, null included.
            if (identity is CellIdentityCdma) {
                val newIdentity = (identity as CellIdentityCdma)
                baseStationId =
                    if (newIdentity.basestationId != INVALID_) newIdentity.basestationId else null
                latitude = if (newIdentity.latitude != INVALID_) newIdentity.latitude else null
                longitude = if (newIdentity.longitude != INVALID_) newIdentity.longitude else null
                networkId = if (newIdentity.networkId != INVALID_) newIdentity.networkId else null
                systemId = if (newIdentity.systemId != INVALID_) newIdentity.systemId else null
            } else if (identity is CellIdentityGsm) {
                val newIdentity = (identity as CellIdentityGsm)
                arfcn = if (newIdentity.arfcn != INVALID_) newIdentity.arfcn else null
                bsic = if (newIdentity.bsic != INVALID_) newIdentity.bsic else null
                cid = if (newIdentity.cid != INVALID_) newIdentity.cid else null
                lac = if (newIdentity.lac != INVALID_) newIdentity.lac else null
                mccString = newIdentity.mccString
                mncString = newIdentity.mncString
                mobileNetworkOperator = newIdentity.mobileNetworkOperator
            } else if (identity is CellIdentityLte) {
                val newIdentity = (identity as CellIdentityLte)
                // The bands getter needs API R, so on Q bands stays null while the other LTE
                // fields are still filled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    bands = newIdentity.bands.contentToString()
                bandWidth = if (newIdentity.bandwidth != INVALID_) newIdentity.bandwidth else null
                ci = if (newIdentity.ci != INVALID_) newIdentity.ci else null
                earfcn = if (newIdentity.earfcn != INVALID_) newIdentity.earfcn else null
                mccString = newIdentity.mccString
                mncString = newIdentity.mncString
                pci = if (newIdentity.pci != INVALID_) newIdentity.pci else null
                tac = if (newIdentity.tac != INVALID_) newIdentity.tac else null
            } else if (identity is CellIdentityNr) {
                val newIdentity = (identity as CellIdentityNr)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    bands = newIdentity.bands.contentToString()
                mccString = newIdentity.mccString
                mncString = newIdentity.mncString
                // nci is a Long, so it is checked against the Long sentinel; the remaining NR
                // values use the Int one.
                nci = if (newIdentity.nci != INVALID_LONG_) newIdentity.nci else null
                nrarfcn = if (newIdentity.nrarfcn != INVALID_) newIdentity.nrarfcn else null
                pci = if (newIdentity.pci != INVALID_) newIdentity.pci else null
                tac = if (newIdentity.tac != INVALID_) newIdentity.tac else null
            } else if (identity is CellIdentityWcdma) {
                val newIdentity = (identity as CellIdentityWcdma)
                cid = if (newIdentity.cid != INVALID_) newIdentity.cid else null
                lac = if (newIdentity.lac != INVALID_) newIdentity.lac else null
                psc = if (newIdentity.psc != INVALID_) newIdentity.psc else null
                uarfcn = if (newIdentity.uarfcn != INVALID_) newIdentity.uarfcn else null
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            if (identity is CellIdentityCdma) {
                val newIdentity = (identity as CellIdentityCdma)
                baseStationId =
                    if (newIdentity.basestationId != INVALID_) newIdentity.basestationId else null
                latitude = if (newIdentity.latitude != INVALID_) newIdentity.latitude else null
                longitude = if (newIdentity.longitude != INVALID_) newIdentity.longitude else null
                networkId = if (newIdentity.networkId != INVALID_) newIdentity.networkId else null
                systemId = if (newIdentity.systemId != INVALID_) newIdentity.systemId else null
            } else if (identity is CellIdentityGsm) {
                val newIdentity = (identity as CellIdentityGsm)
                arfcn = if (newIdentity.arfcn != INVALID_) newIdentity.arfcn else null
                bsic = if (newIdentity.bsic != INVALID_) newIdentity.bsic else null
                cid = if (newIdentity.cid != INVALID_) newIdentity.cid else null
                lac = if (newIdentity.lac != INVALID_) newIdentity.lac else null
                mccString = newIdentity.mccString
                mncString = newIdentity.mncString
                mobileNetworkOperator = newIdentity.mobileNetworkOperator
            } else if (identity is CellIdentityLte) {
                val newIdentity = (identity as CellIdentityLte)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    bands = newIdentity.bands.contentToString()
                bandWidth = if (newIdentity.bandwidth != INVALID_) newIdentity.bandwidth else null
                ci = if (newIdentity.ci != INVALID_) newIdentity.ci else null
                earfcn = if (newIdentity.earfcn != INVALID_) newIdentity.earfcn else null
                mccString = newIdentity.mccString
                mncString = newIdentity.mncString
                pci = if (newIdentity.pci != INVALID_) newIdentity.pci else null
                tac = if (newIdentity.tac != INVALID_) newIdentity.tac else null
            } else if (identity is CellIdentityWcdma) {
                val newIdentity = (identity as CellIdentityWcdma)
                cid = if (newIdentity.cid != INVALID_) newIdentity.cid else null
                lac = if (newIdentity.lac != INVALID_) newIdentity.lac else null
                psc = if (newIdentity.psc != INVALID_) newIdentity.psc else null
                uarfcn = if (newIdentity.uarfcn != INVALID_) newIdentity.uarfcn else null
            }
        }
    }
}
