/*
 * Reads the cellular radio through a TelephonyManager bound to the default data subscription and
 * keeps one QSCellularData current. A full read runs at construction and on request. After that,
 * up to two PhoneStateListener registrations push changes. The first handles signal, cell info,
 * data connection, service state and data-SIM changes. The second handles only service state and
 * display info, to follow carrier aggregation. Both write the same fields, and a data-SIM change
 * removes both and registers them again on the new subscription. Readings that need a permission
 * the app lacks are skipped or left unknown.
 */
package melnenix.SystemMetrics.Managers

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.CellIdentity
import android.telephony.CellIdentityCdma
import android.telephony.CellIdentityGsm
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityTdscdma
import android.telephony.CellIdentityWcdma
import android.telephony.CellInfo
import android.telephony.CellLocation
import android.telephony.CellSignalStrengthCdma
import android.telephony.CellSignalStrengthGsm
import android.telephony.CellSignalStrengthLte
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.SubscriptionManager
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import android.telephony.cdma.CdmaCellLocation
import android.telephony.gsm.GsmCellLocation
import android.util.Log
import androidx.core.content.ContextCompat
import java.util.concurrent.Executor
import melnenix.SystemMetrics.Job.QSCellInfos
import melnenix.SystemMetrics.Job.QSCellularData
import melnenix.SystemMetrics.Job.QSSignalStrength
import melnenix.TestModule.Model.Exceptions.QSGenericError
import melnenix.TestModule.Model.Exceptions.QSGenericException
import melnenix.TestModule.Model.QSDuplexMode
import melnenix.TestModule.Model.QSNetworkTechno

/**
 * Radio collector: serving cell, signal strength, cell infos, technology, carrier aggregation.
 * Its phone-state listener notifies the observers [SIGNAL_STRENGTH_CHANGED] (114),
 * [CELL_INFO_CHANGED] (118), [SERVICE_STATE_CHANGED] (113, service or data connection changed)
 * and `arrayOf(SUBSCRIPTION_CHANGED, subId)` (117, the data SIM changed: it then listens to that
 * SIM); its carrier-aggregation listener notifies [CARRIER_AGGREGATION_CHANGED] (115).
 * [qsCellularData] is one object, updated in place.
 */
class QSCellularManager(context: Context?) : QSMetricsManager(context) {

    /**
     * Null when there is no context or no telephony service. Per-subscription managers are derived
     * from it, so it never changes while mTelephonyManager is swapped.
     */
    private val mBaseTelephonyManager: TelephonyManager? =
        mContext?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    private var mTelephonyManager: TelephonyManager? = mBaseTelephonyManager
    /**
     * Stays invalid below Android N, where telephonyFor always returns the base manager.
     */
    private var mSubId: Int = SubscriptionManager.INVALID_SUBSCRIPTION_ID

    /**
     * A non-null value means the listener is registered. The add methods check it to avoid a
     * second registration, and registerPhoneStateListener reads it to know which listeners to
     * restore.
     */
    private var mPhoneStateListener: Listener? = null
    private var mCarrierAggregationListener: Listener? = null

    /**
     * Written by refresh and by both listeners. It is kept when refresh cannot read a new state
     * (below Android O or without READ_PHONE_STATE), so applyServiceState and isCarrierAggregation
     * reuse it.
     */
    private var mLastServiceState: ServiceState? = null
    /**
     * The last type reported by onDataConnectionStateChanged. readTechno falls back to it when the
     * direct read yields null.
     */
    private var mLastNetworkType: Int = TelephonyManager.NETWORK_TYPE_UNKNOWN
    /**
     * Set only by onDisplayInfoChanged and cleared on a subscription switch.
     */
    private var mDisplayInfoCA: Boolean = false

    /** The cellular snapshot, updated by the listeners and by [refreshCellularEntities]. */
    val qsCellularData = QSCellularData()

    /**
     * Kotlin runs initializers in declaration order, so this block has to stay below
     * qsCellularData and the mLast fields that refresh writes.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mSubId = SubscriptionManager.getDefaultDataSubscriptionId()
            mTelephonyManager = telephonyFor(mSubId)
        }
        // Returns at once when there is no telephony manager, leaving qsCellularData with its
        // defaults.
        refresh()
    }

    /** Reads everything again; returns this manager, or null on a device without telephony. */
    fun refreshCellularEntities(): QSCellularManager? {
        // Returns null instead of throwing, so callers can tell a device without telephony apart
        // from a completed read.
        if (mTelephonyManager == null) return null
        refresh()
        return this
    }

    /** Follows signal strength, cell infos, service and data connection state, and the data SIM. */
    @Throws(QSGenericException::class)
    fun addPhoneStateListener() {
        val tm = mTelephonyManager
            ?: throw QSGenericException(QSGenericError.undefinedValue, "no telephony service on this device")
        // The no-telephony check runs first, so a repeat call throws on such a device but is a
        // no-op once a listener is registered.
        if (mPhoneStateListener != null) return
        val listener = newListener(false)
        // When listen fails, the field stays null so a later call can try again. A registration
        // that fell back to fewer events still counts as registered.
        mPhoneStateListener = if (listen(tm, listener, phoneStateEvents())) listener else null
    }

    fun removePhoneStateListener() {
        // Unregisters through the current mTelephonyManager, which is why
        // registerPhoneStateListener removes both listeners before replacing that manager.
        mPhoneStateListener?.let { mTelephonyManager?.listen(it, PhoneStateListener.LISTEN_NONE) }
        mPhoneStateListener = null
    }

    /** Follows carrier aggregation (display info from Android 11, cell bandwidths from Android 9). */
    @Throws(QSGenericException::class)
    fun addCarrierAggregationListener() {
        val tm = mTelephonyManager
            ?: throw QSGenericException(QSGenericError.undefinedValue, "no telephony service on this device")
        if (mCarrierAggregationListener != null) return
        val listener = newListener(true)
        mCarrierAggregationListener = if (listen(tm, listener, carrierAggregationEvents())) listener else null
    }

    fun removeCarrierAggregationListener() {
        mCarrierAggregationListener?.let { mTelephonyManager?.listen(it, PhoneStateListener.LISTEN_NONE) }
        mCarrierAggregationListener = null
    }

    /** Moves the readings and the listeners that are on to subscription [subId]. */
    fun registerPhoneStateListener(subId: Int) {
        // Repeated change events for the current SIM do nothing.
        if (subId == mSubId) return
        // Captured before removal, because the remove methods clear these fields.
        val hadPhoneState = mPhoneStateListener != null
        val hadCA = mCarrierAggregationListener != null
        removePhoneStateListener()
        removeCarrierAggregationListener()
        mSubId = subId
        mTelephonyManager = telephonyFor(subId)
        // Clears the old SIM's service state and display override so the refresh below does not
        // report that SIM's carriers or duplex mode.
        mLastServiceState = null
        mDisplayInfoCA = false
        // These throw only when the new manager is null. The error is logged and refresh still
        // runs, returning at once in that case.
        try {
            if (hadPhoneState) addPhoneStateListener()
            if (hadCA) addCarrierAggregationListener()
        } catch (e: QSGenericException) {
            Log.e(TAG, "cannot listen to subscription $subId: ${e.message}")
        }
        refresh()
    }

    // ---- readings ------------------------------------------------------------------------

    @SuppressLint("MissingPermission")
    private fun refresh() {
        val tm = mTelephonyManager ?: return
        qsCellularData.phoneType = tm.phoneType
        qsCellularData.networkTechno = readTechno(tm)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The getter exists from Android P. When the read yields null, the previous signal
            // snapshot is kept.
            safe { tm.signalStrength }?.let { qsCellularData.signalStrength = toQSSignalStrength(it) }
        }
        // An empty list becomes null, the same as a missing one. Without fine location the cell
        // infos are cleared rather than kept.
        val cellInfos = QSCellInfos(if (hasFineLocation()) safe { tm.allCellInfo }?.takeIf { it.isNotEmpty() } else null)
        qsCellularData.cellInfos = cellInfos
        // Uses the freshly built cellInfos, so the location fallback matches this read.
        qsCellularData.cellLocation = readCellLocation(tm, cellInfos)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            safe { tm.serviceState }?.let { mLastServiceState = it }
        }
        applyServiceState(mLastServiceState)
        // Recomputed without notifying; only carrierAggregationMayHaveChanged sends
        // CARRIER_AGGREGATION_CHANGED.
        qsCellularData.setCA(isCarrierAggregation())
    }

    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    private fun readTechno(tm: TelephonyManager): QSNetworkTechno {
        // dataNetworkType from Android N, networkType before. A null read falls back to the last
        // listener-reported type, which is NETWORK_TYPE_UNKNOWN until one arrives.
        val type = safe { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) tm.dataNetworkType else tm.networkType }
            ?: mLastNetworkType
        return QSNetworkManager.technoOf(type)
    }

    /** The platform's cell location, else one made from the serving cell's identity (LTE/NR as GSM-style tac/ci). */
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    private fun readCellLocation(tm: TelephonyManager, cellInfos: QSCellInfos): CellLocation? {
        if (hasFineLocation()) {
            // The platform location is accepted unless it is a GsmCellLocation with cid -1
            // (unknown cell). A CDMA location is always accepted.
            safe { tm.cellLocation }?.let { location ->
                if (location !is GsmCellLocation || location.cid != -1) return location
            }
        }
        // The serving cell identity is used only from Android P; below that there is no fallback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null
        return cellLocationOf(cellInfos.servingCellIdentity)
    }

    private fun applyServiceState(state: ServiceState?) {
        // Reached after a subscription switch before a new state is read, or when none could be
        // read: selection becomes unknown (null) and duplex unknown.
        if (state == null) {
            qsCellularData.setManualSelected(null)
            qsCellularData.setDuplexMode(QSDuplexMode.unknown)
            return
        }
        qsCellularData.setManualSelected(state.isManualSelection)
        qsCellularData.setDuplexMode(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) when (state.duplexMode) {
                ServiceState.DUPLEX_MODE_FDD -> QSDuplexMode.fdd
                ServiceState.DUPLEX_MODE_TDD -> QSDuplexMode.tdd
                else -> QSDuplexMode.unknown
            } else QSDuplexMode.unknown
        )
    }

    /** LTE-CA shown by the system, or more than one component carrier in the service state. */
    private fun isCarrierAggregation(): Boolean {
        // The display override wins. Otherwise, for example, bandwidths [20000, 10000] give true,
        // while a single bandwidth or none gives false.
        if (mDisplayInfoCA) return true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val bandwidths = mLastServiceState?.cellBandwidths
            if (bandwidths != null && bandwidths.size > 1) return true
        }
        return false
    }

    // ---- listener ------------------------------------------------------------------------

    private fun phoneStateEvents(): Int {
        // These three events are always requested. Cell info is added only with fine location, and
        // the data-SIM change only from Android R. Permissions are checked at registration, so
        // granting one later has no effect until the next registration.
        var events = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS or
                PhoneStateListener.LISTEN_SERVICE_STATE or
                PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
        if (hasFineLocation()) events = events or PhoneStateListener.LISTEN_CELL_INFO
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            events = events or PhoneStateListener.LISTEN_ACTIVE_DATA_SUBSCRIPTION_ID_CHANGE
        }
        return events
    }

    private fun carrierAggregationEvents(): Int {
        var events = PhoneStateListener.LISTEN_SERVICE_STATE
        // Display info needs READ_PHONE_STATE from Android R. Without it, only the bandwidths in
        // service state show aggregation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            events = events or PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED
        }
        return events
    }

    /** Registers [listener]; when the system refuses some events, retries with signal and service state only. */
    private fun listen(tm: TelephonyManager, listener: Listener, events: Int): Boolean {
        return try {
            tm.listen(listener, events)
            true
        } catch (e: SecurityException) {
            Log.w(TAG, "listen refused (${e.message}), falling back to signal and service state")
            try {
                // The mask keeps only signal and service state from the requested events. The
                // carrier-aggregation listener therefore keeps just LISTEN_SERVICE_STATE, and the
                // phone-state listener loses cell info, data connection and SIM changes.
                tm.listen(listener, events and (PhoneStateListener.LISTEN_SIGNAL_STRENGTHS or PhoneStateListener.LISTEN_SERVICE_STATE))
                true
            } catch (e2: SecurityException) {
                Log.e(TAG, "cannot listen to the phone state: ${e2.message}")
                false
            }
        }
    }

    private fun newListener(forCarrierAggregation: Boolean): Listener {
        val context = mContext
        // From Android Q, callbacks are delivered on the main executor. Before that, the
        // no-argument constructor uses the Looper of the calling thread.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context != null) {
            Listener(forCarrierAggregation, context.mainExecutor)
        } else {
            Listener(forCarrierAggregation)
        }
    }

    @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
    private inner class Listener : PhoneStateListener {
        /**
         * One class serves both registrations. Each callback checks this flag so one event is not
         * handled or notified twice.
         */
        private val forCarrierAggregation: Boolean

        constructor(forCarrierAggregation: Boolean, executor: Executor) : super(executor) {
            this.forCarrierAggregation = forCarrierAggregation
        }

        constructor(forCarrierAggregation: Boolean) : super() {
            this.forCarrierAggregation = forCarrierAggregation
        }

        override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
            if (forCarrierAggregation || signalStrength == null) return
            qsCellularData.signalStrength = toQSSignalStrength(signalStrength)
            traceEvent("SIGNAL_STRENGTH_CHANGED")
            setObjectChanged(SIGNAL_STRENGTH_CHANGED)
        }

        override fun onCellInfoChanged(cellInfo: MutableList<CellInfo>?) {
            if (forCarrierAggregation) return
            val cellInfos = QSCellInfos(cellInfo?.takeIf { it.isNotEmpty() })
            qsCellularData.cellInfos = cellInfos
            mTelephonyManager?.let { qsCellularData.cellLocation = readCellLocation(it, cellInfos) }
            traceEvent("CELL_INFO_CHANGED")
            setObjectChanged(CELL_INFO_CHANGED)
        }

        /**
         * Both listeners store the state. Only the phone-state listener notifies
         * SERVICE_STATE_CHANGED; the other only checks whether aggregation changed.
         */
        override fun onServiceStateChanged(serviceState: ServiceState?) {
            if (serviceState == null) return
            mLastServiceState = serviceState
            applyServiceState(serviceState)
            if (forCarrierAggregation) {
                carrierAggregationMayHaveChanged()
            } else {
                traceEvent("SERVICE_STATE_CHANGED")
                setObjectChanged(SERVICE_STATE_CHANGED)
            }
        }

        override fun onDataConnectionStateChanged(state: Int, networkType: Int) {
            if (forCarrierAggregation) return
            // Stored before readTechno so its fallback sees this type. Observers receive the same
            // code 113 as for a service-state change.
            mLastNetworkType = networkType
            mTelephonyManager?.let { qsCellularData.networkTechno = readTechno(it) }
            traceEvent("DATA_CONNECTION_STATE_CHANGED")
            setObjectChanged(SERVICE_STATE_CHANGED)
        }

        override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
            if (!forCarrierAggregation || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
            // An override of LTE_CA gives true; any other override gives false, after which the
            // bandwidths may still make aggregation true.
            mDisplayInfoCA = telephonyDisplayInfo.overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_CA
            carrierAggregationMayHaveChanged()
        }

        override fun onActiveDataSubscriptionIdChanged(subId: Int) {
            // Ignores invalid ids (for example, no data SIM) and the subscription already in use.
            if (forCarrierAggregation || subId == mSubId || !SubscriptionManager.isValidSubscriptionId(subId)) return
            // Replaces this very listener with a new one on the new SIM and refreshes, so
            // observers notified below already see that SIM's readings.
            registerPhoneStateListener(subId)
            traceEvent("DATA_SUBSCRIPTION_CHANGED")
            setObjectChanged(arrayOf(SUBSCRIPTION_CHANGED, subId))
        }
    }

    /**
     * Notifies only on a real change, compared against the snapshot value, which refresh also
     * updates.
     */
    private fun carrierAggregationMayHaveChanged() {
        val ca = isCarrierAggregation()
        if (ca != qsCellularData.isCA()) {
            qsCellularData.setCA(ca)
            traceEvent(if (ca) "CARRIER_AGGREGATION_ON" else "CARRIER_AGGREGATION_OFF")
            setObjectChanged(CARRIER_AGGREGATION_CHANGED)
        }
    }

    // ---- helpers -------------------------------------------------------------------------

    private fun telephonyFor(subId: Int): TelephonyManager? {
        // createForSubscriptionId needs Android N. An invalid id, or a null result, falls back to
        // the base manager for the default subscription.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && SubscriptionManager.isValidSubscriptionId(subId)) {
            return mBaseTelephonyManager?.createForSubscriptionId(subId) ?: mBaseTelephonyManager
        }
        return mBaseTelephonyManager
    }

    private fun hasFineLocation() = hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)

    private fun hasPermission(permission: String): Boolean {
        // Without a context every permission counts as denied, so every gated reading is skipped.
        val context = mContext ?: return false
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        private const val TAG = "QSCellularManager"

        /**
         * Codes passed to setObjectChanged. Observers receive 117 inside an array together with
         * the new subscription id.
         */
        const val SERVICE_STATE_CHANGED = 113
        const val SIGNAL_STRENGTH_CHANGED = 114
        const val CARRIER_AGGREGATION_CHANGED = 115
        const val SUBSCRIPTION_CHANGED = 117
        const val CELL_INFO_CHANGED = 118

        /**
         * The readings of [signalStrength], each an Int or QSGenericError.undefinedValue when the
         * radio does not report it (another technology, or unavailable).
         */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun toQSSignalStrength(signalStrength: SignalStrength): QSSignalStrength {
            val qs = QSSignalStrength()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Only the first entry of each kind is read. With two LTE entries, for example,
                // the second is ignored.
                val gsm = signalStrength.getCellSignalStrengths(CellSignalStrengthGsm::class.java).firstOrNull()
                val lte = signalStrength.getCellSignalStrengths(CellSignalStrengthLte::class.java).firstOrNull()
                val cdma = signalStrength.getCellSignalStrengths(CellSignalStrengthCdma::class.java).firstOrNull()
                qs.gsmDbm = value(gsm?.dbm)
                qs.gsmBitErrorRate = value(gsm?.bitErrorRate)
                qs.lteRsrp = value(lte?.rsrp)
                qs.lteRsrq = value(lte?.rsrq)
                qs.lteRssnr = value(lte?.rssnr)
                qs.lteCqi = value(lte?.cqi)
                qs.cdmaDbm = value(cdma?.cdmaDbm)
                qs.cdmaEcio = value(cdma?.cdmaEcio)
            } else {
                // GSM strength in ASU (0..31, 99 unknown) is -113 + 2 * ASU dBm; LTE readings have no public getter here
                val asu = signalStrength.gsmSignalStrength
                // For example, ASU 20 gives -113 + 40 = -73 dBm; the value 99 (unknown), or
                // anything outside 0..31, gives the error.
                qs.gsmDbm = if (asu in 0..31) -113 + 2 * asu else QSGenericError.undefinedValue
                // Only 0..7 is kept as a bit error rate; 99 and any other value give the error.
                qs.gsmBitErrorRate = if (signalStrength.gsmBitErrorRate in 0..7) signalStrength.gsmBitErrorRate else QSGenericError.undefinedValue
                qs.lteRsrp = QSGenericError.undefinedValue
                qs.lteRsrq = QSGenericError.undefinedValue
                qs.lteRssnr = QSGenericError.undefinedValue
                qs.lteCqi = QSGenericError.undefinedValue
                // Only negative readings count as measured; 0 or a positive value gives the error.
                qs.cdmaDbm = if (signalStrength.cdmaDbm < 0) signalStrength.cdmaDbm else QSGenericError.undefinedValue
                qs.cdmaEcio = if (signalStrength.cdmaEcio < 0) signalStrength.cdmaEcio else QSGenericError.undefinedValue
            }
            return qs
        }

        /**
         * CellInfo.UNAVAILABLE is Integer.MAX_VALUE, which is treated the same as a missing value.
         */
        private fun value(v: Int?): Any =
            if (v == null || v == CellInfo.UNAVAILABLE) QSGenericError.undefinedValue else v

        /** A GSM-style (lac/tac, cid/ci) or CDMA cell location for a cell identity; null for NR or none. */
        private fun cellLocationOf(identity: CellIdentity?): CellLocation? {
            // Maps UNAVAILABLE to -1, the value readCellLocation treats as an unknown cid. An LTE
            // cell without a ci therefore yields a location whose cid is -1.
            fun known(v: Int) = if (v == CellInfo.UNAVAILABLE) -1 else v
            return when (identity) {
                is CellIdentityGsm -> GsmCellLocation().apply { setLacAndCid(known(identity.lac), known(identity.cid)) }
                is CellIdentityWcdma -> GsmCellLocation().apply { setLacAndCid(known(identity.lac), known(identity.cid)) }
                is CellIdentityLte -> GsmCellLocation().apply { setLacAndCid(known(identity.tac), known(identity.ci)) }
                is CellIdentityTdscdma -> GsmCellLocation().apply { setLacAndCid(known(identity.lac), known(identity.cid)) }
                is CellIdentityCdma -> CdmaCellLocation().apply {
                    setCellLocationData(
                        known(identity.basestationId), known(identity.latitude), known(identity.longitude),
                        known(identity.systemId), known(identity.networkId)
                    )
                }
                else -> null
            }
        }
    }
}
