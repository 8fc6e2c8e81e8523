package melnenix.SystemMetrics.Managers

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.content.ContextCompat
import java.util.UUID
import melnenix.SystemMetrics.Job.QSDeviceData
import melnenix.TestModule.Model.Exceptions.QSGenericError
import melnenix.TestModule.Model.QSBatteryPluggedSource
import melnenix.TestModule.Model.QSBatteryStatus
import melnenix.Utils.MyUtils

/**
 * Device, SIM and battery collector. Each read of [qsDeviceData] takes a fresh snapshot; a
 * telephony reading that cannot be had (no SIM, no permission, not allowed to this app) holds a
 * QSGenericError instead of its value, but for the SIM country, operator and operator name, which
 * their callers read as Strings: these are empty instead.
 *
 * When the default data subscription changes (dual SIM) it reads that subscription's SIM from
 * then on and notifies its observers `arrayOf(SUBSCRIPTION_CHANGED, subId)`, which
 * QSSystemMetricsManager passes to the cellular manager.
 */
class QSDeviceManager(context: Context) : QSMetricsManager(context) {

    override val mContext: Context = context.applicationContext ?: context
    private val mBaseTelephonyManager: TelephonyManager? =
        mContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    private var mTelephonyManager: TelephonyManager? = mBaseTelephonyManager
    private var mSubId: Int = SubscriptionManager.INVALID_SUBSCRIPTION_ID
    private var mSubscriptionReceiver: BroadcastReceiver? = null

    private var data = QSDeviceData()

    /** A snapshot of the device, its SIM and its battery, taken at each read. */
    val qsDeviceData: QSDeviceData
        get() {
            synchronized(this) {
                refresh()
                return data
            }
        }

    init {
        mSubId = defaultDataSubscriptionId()
        if (mSubId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            mTelephonyManager = telephonyFor(mSubId)
        }
        listenToSubscriptionChanges()
        refresh()
    }

    /** Reads the SIM of subscription [subId] from now on (the cellular manager moved to it). */
    fun updateTelephonyEntities(subId: Int) {
        if (subId == mSubId) return
        mSubId = subId
        mTelephonyManager = telephonyFor(subId)
        refresh()
        traceEvent("DEVICE_SUBSCRIPTION_CHANGED")
    }

    /** Stops listening to subscription changes. */
    fun stopTracking() {
        mSubscriptionReceiver?.let {
            try {
                mContext.unregisterReceiver(it)
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "subscription receiver was not registered")
            }
        }
        mSubscriptionReceiver = null
    }

    @Synchronized
    private fun refresh() {
        data = QSDeviceData()
        data.buildOSVERSION = Build.VERSION.SDK_INT.toString()
        data.buildOsVersionRelease = Build.VERSION.RELEASE
        data.buildMODEL = Build.MODEL
        data.buildBRAND = Build.BRAND
        data.buildDEVICE = Build.DEVICE
        data.buildPRODUCT = Build.PRODUCT

        data.telephonyManagerDeviceId = deviceId()
        val tm = mTelephonyManager
        data.telephonyManagerSimCountryIso = read { tm?.simCountryIso } as? String ?: ""
        data.telephonyManagerSimOperatorName = read { tm?.simOperatorName } as? String ?: ""
        data.telephonyManagerSimOperator = read { tm?.simOperator } as? String ?: ""
        data.telephonyManagerNetworkOperator = read { tm?.networkOperator }
        data.telephonyManagerSubscriberId = read { tm?.subscriberId }
        data.slotIndex = slotIndex()

        readBattery()
    }

    /**
     * A reading's value, or the QSGenericError telling why there is none: undefinedValue when the
     * system has none (no SIM, no telephony), catchedError when the system refused it.
     */
    private inline fun read(getter: () -> String?): Any {
        return try {
            val value = getter()
            if (value.isNullOrEmpty()) QSGenericError.undefinedValue else value
        } catch (e: SecurityException) {
            QSGenericError.catchedError
        } catch (e: RuntimeException) {
            Log.w(TAG, "telephony reading failed: ${e.message}")
            QSGenericError.catchedError
        }
    }

    /**
     * The device identifier sent to the back end. The IMEI/MEID only exists for this app below
     * Android 10 with READ_PHONE_STATE; from Android 10 on, the system keeps it from non-system
     * apps, so the identifier is the app-scoped ANDROID_ID, else an installation UUID kept in the
     * SDK's preferences.
     */
    @SuppressLint("HardwareIds", "MissingPermission")
    private fun deviceId(): Any {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            val id = read {
                @Suppress("DEPRECATION")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) mTelephonyManager?.imei ?: mTelephonyManager?.meid
                else mTelephonyManager?.deviceId
            }
            if (id is String) return id
        }
        val androidId = try {
            Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: RuntimeException) {
            null
        }
        if (!androidId.isNullOrEmpty()) return androidId
        return try {
            var uuid = MyUtils.getPreference(mContext, INSTALLATION_ID_KEY, "") as? String
            if (uuid.isNullOrEmpty()) {
                uuid = UUID.randomUUID().toString()
                MyUtils.savePreference(mContext, INSTALLATION_ID_KEY, uuid)
            }
            uuid
        } catch (e: RuntimeException) {
            Log.e(TAG, "no device identifier: ${e.message}")
            QSGenericError.unknownValue
        }
    }

    @SuppressLint("MissingPermission")
    private fun slotIndex(): Int? {
        if (mSubId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) return null
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                SubscriptionManager.getSlotIndex(mSubId).takeIf { it != SubscriptionManager.INVALID_SIM_SLOT_INDEX }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                val sm = mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager?
                sm?.getActiveSubscriptionInfo(mSubId)?.simSlotIndex
            } else null
        } catch (e: RuntimeException) {
            null
        }
    }

    /** Battery level in percent, what powers the device and its charging state, from the sticky battery broadcast. */
    private fun readBattery() {
        val intent: Intent? = try {
            mContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        } catch (e: RuntimeException) {
            null
        }
        var level = -1f
        if (intent != null) {
            val raw = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            if (raw >= 0 && scale > 0) level = raw * 100f / scale
        }
        if (level < 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val bm = mContext.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
            val capacity = bm?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) ?: Int.MIN_VALUE
            if (capacity in 0..100) level = capacity.toFloat()
        }
        data.batteryLevel = level
        data.batteryPluggedSource = when (intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0) {
            BatteryManager.BATTERY_PLUGGED_AC -> QSBatteryPluggedSource.ac
            BatteryManager.BATTERY_PLUGGED_USB -> QSBatteryPluggedSource.usb
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> QSBatteryPluggedSource.wireless
            BATTERY_PLUGGED_DOCK -> QSBatteryPluggedSource.dock
            else -> QSBatteryPluggedSource.unplugged
        }
        data.batteryStatus = when (intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1) {
            BatteryManager.BATTERY_STATUS_CHARGING -> QSBatteryStatus.charging
            BatteryManager.BATTERY_STATUS_DISCHARGING -> QSBatteryStatus.discharging
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> QSBatteryStatus.notCharging
            BatteryManager.BATTERY_STATUS_FULL -> QSBatteryStatus.full
            else -> QSBatteryStatus.unknown
        }
    }

    private fun defaultDataSubscriptionId(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SubscriptionManager.getDefaultDataSubscriptionId()
        } else SubscriptionManager.INVALID_SUBSCRIPTION_ID
    }

    private fun telephonyFor(subId: Int): TelephonyManager? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && SubscriptionManager.isValidSubscriptionId(subId)) {
            return mBaseTelephonyManager?.createForSubscriptionId(subId) ?: mBaseTelephonyManager
        }
        return mBaseTelephonyManager
    }

    private fun listenToSubscriptionChanges() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val subId = intent.getIntExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX, defaultDataSubscriptionId())
                if (subId != mSubId && SubscriptionManager.isValidSubscriptionId(subId)) {
                    updateTelephonyEntities(subId)
                    setObjectChanged(arrayOf(SUBSCRIPTION_CHANGED, subId))
                }
            }
        }
        mContext.registerReceiver(receiver, IntentFilter(TelephonyManager.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED))
        mSubscriptionReceiver = receiver
    }

    private fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED

    companion object {
        private const val TAG = "QSDeviceManager"

        /** Sent as `arrayOf(SUBSCRIPTION_CHANGED, subId)` when the data SIM changes. */
        const val SUBSCRIPTION_CHANGED = 117

        /** BatteryManager.BATTERY_PLUGGED_DOCK (API 33). */
        private const val BATTERY_PLUGGED_DOCK = 8

        private const val INSTALLATION_ID_KEY = "QOSI_installationId"
    }
}
