/*
 * Reads the Wi-Fi state and connection, follows Wi-Fi broadcasts and scans the networks around.
 * refresh fills one internal QSWifiData from WifiManager, and the qsWifiData getter runs it and
 * hands out a copy. The broadcast receiver also runs refresh on connection changes, comparing the
 * BSSID with mLastBssid to tell a move to another access point from a plain connection change.
 * Broadcasts are followed only between addWifiStateListener and removeWifiStateListener. scanWifi
 * uses neither: each call registers its own receiver and timeout and reports once through its
 * completion handler.
 */
package melnenix.SystemMetrics.Managers

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.net.NetworkInterface
import java.util.concurrent.atomic.AtomicBoolean
import melnenix.SystemMetrics.Job.QSWifiData
import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Model.Exceptions.QSGenericError
import melnenix.TestModule.Model.Exceptions.QSGenericException
import melnenix.TestModule.Model.Exceptions.QSTestError

/**
 * Wi-Fi collector. Once [addWifiStateListener] ran, it notifies its observers
 * [WIFI_STATE_CHANGED] (1000, Wi-Fi switched on or off), [WIFI_CONNECTION_CHANGED] (1001,
 * connected or disconnected), [WIFI_RSSI_CHANGED] (1003), [WIFI_SUPPLICANT_STATE_CHANGED] (1004)
 * and [WIFI_ACCESS_POINT_CHANGED] (1005, moved to another access point). Each read of
 * [qsWifiData] takes a fresh snapshot; a reading the system does not give holds a QSGenericError.
 */
class QSWifiManager(context: Context?) : QSMetricsManager(context) {

    /**
     * Null without a Wi-Fi service. refresh then marks every reading undefined, and
     * addWifiStateListener throws.
     */
    private val mWifiManager: WifiManager? = mContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager?
    private val mMainHandler = Handler(Looper.getMainLooper())
    private var mStateReceiver: BroadcastReceiver? = null
    /**
     * BSSID of the access point last connected to. It is null after a disconnection or when none
     * could be read, and onWifiBroadcast compares it to detect a move between access points.
     */
    private var mLastBssid: String? = null

    /**
     * Shared by refresh, the getter and onWifiBroadcast, and never handed out itself.
     */
    private val data = QSWifiData()

    /** A snapshot of the Wi-Fi state and connection, taken at each read. */
    val qsWifiData: QSWifiData
        get() {
            refresh()
            // A copy of the five fields refresh sets, so a later refresh from a broadcast leaves
            // what a caller holds unchanged.
            return QSWifiData().also {
                it.wifiEnabled = data.wifiEnabled
                it.wifiRssi = data.wifiRssi
                it.wifiSsid = data.wifiSsid
                it.wifiBSSID = data.wifiBSSID
                it.wifiMacAdress = data.wifiMacAdress
            }
        }

    init {
        refresh()
        // Null when the BSSID reading holds a QSGenericError, since as? String gives null for it.
        mLastBssid = data.wifiBSSID as? String
    }

    /** Follows the Wi-Fi state broadcasts; throws when the device has no Wi-Fi. */
    @Throws(QSGenericException::class)
    fun addWifiStateListener() {
        val context = mContext
        if (context == null || mWifiManager == null) {
            throw QSGenericException(QSGenericError.undefinedValue, "no Wi-Fi service on this device")
        }
        // A second call while registered does nothing, so the receiver is never registered twice.
        if (mStateReceiver != null) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                onWifiBroadcast(intent)
            }
        }
        val filter = IntentFilter().apply {
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(WifiManager.RSSI_CHANGED_ACTION)
            addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        }
        try {
            context.registerReceiver(receiver, filter)
        } catch (e: RuntimeException) {
            throw QSGenericException(QSGenericError.catchedError, "cannot follow the Wi-Fi state: ${e.message}")
        }
        // Stored only after registration succeeded, so removeWifiStateListener unregisters only a
        // registered receiver.
        mStateReceiver = receiver
    }

    fun removeWifiStateListener() {
        mStateReceiver?.let {
            try {
                mContext?.unregisterReceiver(it)
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "wifi receiver was not registered")
            }
        }
        mStateReceiver = null
    }

    /**
     * Scans the Wi-Fi networks around and gives their list to [completionHandler] (on the main
     * thread). When the system refuses a new scan (Android throttles them), the last results are
     * given; after [SCAN_TIMEOUT_MS] without results too.
     */
    @SuppressLint("MissingPermission")
    fun scanWifi(context: Context?, completionHandler: ICompletionHandler<List<ScanResult>>) {
        val wm = mWifiManager
        val ctx = context?.applicationContext ?: context ?: mContext
        if (wm == null || ctx == null) {
            completionHandler.onError(QSTestError.initialisationFailed, "unable to scan Wifi networks, no Wi-Fi service", null)
            return
        }
        // The receiver, the timeout, a refused scan and the SecurityException path can each end
        // the scan. compareAndSet lets only the first one deliver a result; the others find done
        // already true.
        val done = AtomicBoolean(false)
        var receiver: BroadcastReceiver? = null
        // lateinit because finish removes the timeout and the timeout calls finish, so each refers
        // to the other before both exist.
        lateinit var timeout: Runnable
        val finish = {
            if (done.compareAndSet(false, true)) {
                receiver?.let {
                    try {
                        ctx.unregisterReceiver(it)
                    } catch (e: IllegalArgumentException) {
                        Log.w(TAG, "scan receiver was not registered")
                    }
                }
                mMainHandler.removeCallbacks(timeout)
                try {
                    // scanResults holds the latest results the system has. They are fresh after a
                    // completed scan, or older after a refused scan or a timeout.
                    completionHandler.onSuccess(wm.scanResults ?: emptyList())
                } catch (e: SecurityException) {
                    completionHandler.onError(QSTestError.unauthorized, "unable to read Wifi scan results: ${e.message}", null)
                }
            }
        }
        timeout = Runnable { finish() }
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                finish()
            }
        }
        // Registered before startScan so that a results broadcast arriving at once is not missed.
        // The timeout is posted first as well, so a scan whose results never arrive still ends
        // after 30 000 ms.
        ctx.registerReceiver(receiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        mMainHandler.postDelayed(timeout, SCAN_TIMEOUT_MS)
        val started = try {
            @Suppress("DEPRECATION")
            wm.startScan()
        } catch (e: SecurityException) {
            if (done.compareAndSet(false, true)) {
                ctx.unregisterReceiver(receiver)
                mMainHandler.removeCallbacks(timeout)
                completionHandler.onError(QSTestError.unauthorized, "unable to scan Wifi networks: ${e.message}", null)
            }
            return
        }
        // False means the system refused the scan, for instance when throttled; the results
        // already stored are given at once.
        if (!started) finish()
    }

    private fun onWifiBroadcast(intent: Intent) {
        // Actions outside the four in the filter return without notifying. Only the connection
        // action rereads the data; the other three notify their code without a refresh.
        val code = when (intent.action) {
            WifiManager.WIFI_STATE_CHANGED_ACTION -> WIFI_STATE_CHANGED
            WifiManager.RSSI_CHANGED_ACTION -> WIFI_RSSI_CHANGED
            WifiManager.SUPPLICANT_STATE_CHANGED_ACTION -> WIFI_SUPPLICANT_STATE_CHANGED
            WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                @Suppress("DEPRECATION")
                val info: NetworkInfo? = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)
                refresh()
                val bssid = data.wifiBSSID as? String
                // Example: with mLastBssid A, a connected broadcast with BSSID B gives 1005 and
                // stores B, while one with BSSID A gives 1001. After a disconnection mLastBssid is
                // null, so the next connection to any access point gives 1001.
                val moved = info?.isConnected == true && bssid != null && mLastBssid != null && bssid != mLastBssid
                if (info?.state == NetworkInfo.State.DISCONNECTED) mLastBssid = null else if (bssid != null) mLastBssid = bssid
                if (moved) WIFI_ACCESS_POINT_CHANGED else WIFI_CONNECTION_CHANGED
            }
            else -> return
        }
        traceEvent(
            when (code) {
                WIFI_STATE_CHANGED -> "WIFI_STATE_CHANGED"
                WIFI_RSSI_CHANGED -> "WIFI_RSSI_CHANGED"
                WIFI_SUPPLICANT_STATE_CHANGED -> "WIFI_SUPPLICANT_STATE_CHANGED"
                WIFI_ACCESS_POINT_CHANGED -> "WIFI_ACCESS_POINT_CHANGED"
                else -> "WIFI_CONNECTION_CHANGED"
            }
        )
        // Observers receive the Integer code, whose values differ from QSNetworkManager's 110 to
        // 116.
        setObjectChanged(code)
    }

    @SuppressLint("HardwareIds", "MissingPermission")
    @Suppress("DEPRECATION")
    private fun refresh() {
        val wm = mWifiManager
        if (wm == null) {
            data.wifiEnabled = false
            data.wifiRssi = QSGenericError.undefinedValue
            data.wifiSsid = QSGenericError.undefinedValue
            data.wifiBSSID = QSGenericError.undefinedValue
            data.wifiMacAdress = QSGenericError.undefinedValue
            return
        }
        // Read before connectionInfo, so wifiEnabled still holds a value when the
        // SecurityException below marks the other four readings catchedError.
        data.wifiEnabled = try {
            wm.isWifiEnabled
        } catch (e: RuntimeException) {
            false
        }
        val info: WifiInfo? = try {
            wm.connectionInfo
        } catch (e: SecurityException) {
            data.wifiRssi = QSGenericError.catchedError
            data.wifiSsid = QSGenericError.catchedError
            data.wifiBSSID = QSGenericError.catchedError
            data.wifiMacAdress = QSGenericError.catchedError
            return
        }
        // The placeholder and an all-zero BSSID both count as having no BSSID.
        val bssid = info?.bssid?.takeIf { it != PLACEHOLDER_MAC && it != "00:00:00:00:00:00" }
        data.wifiBSSID = bssid ?: QSGenericError.undefinedValue
        // RSSI is kept only when there is a BSSID and the value is above -127; otherwise it is
        // undefinedValue.
        data.wifiRssi = if (info != null && bssid != null && info.rssi > INVALID_RSSI) info.rssi else QSGenericError.undefinedValue
        // Example: the system gives "Home" with its quotes, and Home is stored.
        // WifiManager.UNKNOWN_SSID or an empty name becomes undefinedValue.
        val ssid = info?.ssid?.removeSurrounding("\"")
        data.wifiSsid = if (ssid.isNullOrEmpty() || ssid == WifiManager.UNKNOWN_SSID) QSGenericError.undefinedValue else ssid
        // WifiInfo's address comes first. If it is empty or the placeholder, the wlan0 interface
        // is used, then undefinedValue.
        data.wifiMacAdress = info?.macAddress?.takeIf { it.isNotEmpty() && it != PLACEHOLDER_MAC }
            ?: interfaceMac()
            ?: QSGenericError.undefinedValue
    }

    /** The Wi-Fi interface's hardware address, which Android 11+ keeps from apps (then null). */
    private fun interfaceMac(): String? = try {
        // Each of the six bytes becomes two lowercase hex digits, negative bytes included, joined
        // by colons; bytes 0x0a and 0xff start 0a:ff. Any exception gives null.
        NetworkInterface.getByName("wlan0")?.hardwareAddress
            ?.takeIf { it.size == 6 }
            ?.joinToString(":") { String.format("%02x", it) }
            ?.takeIf { it != PLACEHOLDER_MAC }
    } catch (e: Exception) {
        null
    }

    companion object {
        private const val TAG = "QSWifiManager"

        const val WIFI_STATE_CHANGED = 1000
        const val WIFI_CONNECTION_CHANGED = 1001
        const val WIFI_RSSI_CHANGED = 1003
        const val WIFI_SUPPLICANT_STATE_CHANGED = 1004
        const val WIFI_ACCESS_POINT_CHANGED = 1005

        /**
         * Milliseconds scanWifi waits for the results broadcast before giving the stored results.
         */
        const val SCAN_TIMEOUT_MS = 30_000L

        /** What Android gives in place of a MAC address or BSSID it keeps from the app. */
        private const val PLACEHOLDER_MAC = "02:00:00:00:00:00"

        /** WifiInfo's RSSI when not connected. */
        private const val INVALID_RSSI = -127
    }
}
