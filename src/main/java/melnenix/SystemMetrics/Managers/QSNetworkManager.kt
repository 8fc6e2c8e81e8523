/*
 * Follows the system's default data network and airplane mode and keeps qsNetworkData current. The
 * constructor reads the network and airplane mode first, then registers a ConnectivityManager
 * callback and an airplane-mode receiver. Each network callback is moved to the main thread. There
 * networkChanged runs readNetwork and notifies only when the code for the kind of network differs
 * from mLastCode. readNetwork both fills the shared qsNetworkData and returns that code, so
 * refreshNetworkEntities and the callbacks write the same object. Traffic counters are read from
 * TrafficStats only when qsTrafficsData is accessed. stopTracking undoes both registrations.
 */
package melnenix.SystemMetrics.Managers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.TrafficStats
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import java.net.Inet4Address
import java.net.NetworkInterface
import melnenix.SystemMetrics.Job.QSNetworkData
import melnenix.SystemMetrics.Job.QSTrafficsData
import melnenix.TestModule.Model.Exceptions.QSGenericError
import melnenix.TestModule.Model.QSNetworkFamily
import melnenix.TestModule.Model.QSNetworkTechno
import melnenix.Utils.MyUtils

/**
 * Tracks the default data network. When its kind changes it notifies its observers one Integer
 * code: [NETWORK_TYPE_CHANGED_TO_CELLULAR] (110), [NETWORK_TYPE_CHANGED_TO_WIFI] (111),
 * [NETWORK_TYPE_CHANGED_TO_UNKNOWN] (112, no connected network) or
 * [NETWORK_TYPE_CHANGED_TO_ETHERNET] (116); when airplane mode is switched, a Map
 * `{MyUtils.AIRPLANE_MODE_CHANGED: Boolean}`. Also reads the device's traffic counters.
 * Notifications come on the main thread.
 */
class QSNetworkManager(context: Context?) : QSMetricsManager(context) {

    /**
     * Null when the system gives no connectivity service. Then startTracking registers nothing,
     * not even the airplane-mode receiver, and readNetwork marks each reading undefined.
     */
    private val mConnectivityManager: ConnectivityManager? =
        mContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    private val mMainHandler = Handler(Looper.getMainLooper())
    /**
     * Set only after registration succeeded, so stopTracking unregisters only a callback the
     * system holds.
     */
    private var mNetworkCallback: ConnectivityManager.NetworkCallback? = null
    private var mAirplaneModeReceiver: BroadcastReceiver? = null
    /**
     * Code of the last kind of network seen (110, 111, 112 or 116). networkChanged notifies only
     * when a new reading differs from it, so three onCapabilitiesChanged calls while on Wi-Fi give
     * no notification at all.
     */
    private var mLastCode: Int? = null

    /** The current network, as of the last event or [refreshNetworkEntities]. */
    val qsNetworkData = QSNetworkData()

    /** The device's byte counters since boot, read at each access. */
    val qsTrafficsData: QSTrafficsData
        get() {
            refreshTraffics()
            return traffics
        }
    /**
     * The getter refills and returns this one instance at each access, so a result a caller kept
     * from an earlier read changes with the next read.
     */
    private val traffics = QSTrafficsData()

    /** Whether airplane mode is on, as of the last event. */
    var isAirplaneMode: Boolean = false
        /**
         * Written only by the constructor and the airplane-mode receiver.
         */
        private set

    init {
        // mLastCode is set before the callback is registered. The first callback for the network
        // already in use then compares equal and sends no notification.
        mLastCode = readNetwork()
        isAirplaneMode = readAirplaneMode()
        startTracking()
    }

    /** Reads the current network again; returns this manager, or null without a connectivity service. */
    fun refreshNetworkEntities(): QSNetworkManager? {
        if (mConnectivityManager == null) return null
        // Also overwrites mLastCode, so a later callback reporting this same kind does not notify
        // it again.
        mLastCode = readNetwork()
        return this
    }

    /** Stops following the network and airplane mode; safe to call more than once. */
    fun stopTracking() {
        mNetworkCallback?.let {
            try {
                mConnectivityManager?.unregisterNetworkCallback(it)
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "network callback was not registered")
            }
        }
        // Cleared so that a second call finds nothing to unregister.
        mNetworkCallback = null
        mAirplaneModeReceiver?.let {
            try {
                mContext?.unregisterReceiver(it)
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "airplane mode receiver was not registered")
            }
        }
        mAirplaneModeReceiver = null
    }

    private fun startTracking() {
        // Without a connectivity service neither the network nor airplane mode is followed, and
        // isAirplaneMode keeps its constructor value.
        val cm = mConnectivityManager ?: return
        val callback = object : ConnectivityManager.NetworkCallback() {
            // ConnectivityManager calls these on its own thread. onMainThread moves the work to
            // the main thread, where the airplane-mode receiver also runs, so events write
            // mLastCode and qsNetworkData from one thread.
            override fun onAvailable(network: Network) = onMainThread { networkChanged() }
            override fun onLost(network: Network) = onMainThread { networkChanged() }
            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) =
                onMainThread { networkChanged() }
        }
        try {
            // From Android N the callback follows the system's default network. Below N, any
            // network with internet capability triggers it, but networkChanged rereads the active
            // network anyway, so only a change in its kind notifies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cm.registerDefaultNetworkCallback(callback)
            } else {
                cm.registerNetworkCallback(
                    android.net.NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), callback
                )
            }
            mNetworkCallback = callback
        } catch (e: RuntimeException) {
            // SecurityException without ACCESS_NETWORK_STATE: the data is then read on demand only
            Log.e(TAG, "cannot follow the network: ${e.message}")
        }

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Uses the broadcast's state extra when present, else reads the global setting.
                val on = if (intent.hasExtra("state")) intent.getBooleanExtra("state", false) else readAirplaneMode()
                isAirplaneMode = on
                traceEvent(if (on) "AIRPLANE_MODE_ON" else "AIRPLANE_MODE_OFF")
                // Observers get a Map here but an Integer for network changes, so they tell the
                // two apart by type.
                setObjectChanged(hashMapOf<String, Any>(MyUtils.AIRPLANE_MODE_CHANGED to on))
            }
        }
        // Registered without a Handler, so onReceive runs on the main thread.
        mContext?.registerReceiver(receiver, IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED))
        mAirplaneModeReceiver = receiver
    }

    private fun onMainThread(block: () -> Unit) {
        // Runs the block at once when already on the main looper, else posts it. A call made on
        // the main thread is therefore not delayed behind queued work.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mMainHandler.post(block)
    }

    /** Reads the network and notifies its code when the kind of network changed. */
    private fun networkChanged() {
        val code = readNetwork()
        if (code != mLastCode) {
            mLastCode = code
            traceEvent(
                when (code) {
                    NETWORK_TYPE_CHANGED_TO_CELLULAR -> "NETWORK_TYPE_CHANGED_TO_CELLULAR"
                    NETWORK_TYPE_CHANGED_TO_WIFI -> "NETWORK_TYPE_CHANGED_TO_WIFI"
                    NETWORK_TYPE_CHANGED_TO_ETHERNET -> "NETWORK_TYPE_CHANGED_TO_ETHERNET"
                    else -> "NETWORK_TYPE_CHANGED_TO_UNKNOWN"
                }
            )
            setObjectChanged(code)
        }
    }

    /** Fills [qsNetworkData] from the default network and returns the code of its kind. */
    @Suppress("DEPRECATION")
    private fun readNetwork(): Int {
        val cm = mConnectivityManager
        if (cm == null) {
            qsNetworkData.type = QSGenericError.undefinedValue
            qsNetworkData.techno = QSGenericError.undefinedValue
            qsNetworkData.networkInfoState = QSGenericError.undefinedValue
            qsNetworkData.internalIp = QSGenericError.undefinedValue
            qsNetworkData.networkExtraInfo = QSGenericError.undefinedValue
            qsNetworkData.connected = false
            qsNetworkData.available = false
            return NETWORK_TYPE_CHANGED_TO_UNKNOWN
        }
        // The deprecated NetworkInfo is tried first. A SecurityException leaves it null, and then
        // the capabilities decide.
        val info: NetworkInfo? = try {
            cm.activeNetworkInfo
        } catch (e: SecurityException) {
            null
        }
        // activeNetwork exists only from Android M; safe turns any RuntimeException into null.
        val network: Network? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) safe { cm.activeNetwork } else null
        val caps: NetworkCapabilities? = network?.let { safe { cm.getNetworkCapabilities(it) } }

        // Example: info null and caps with NET_CAPABILITY_INTERNET gives connected true. Info null
        // and caps null gives false, and so code 112.
        val connected = info?.isConnected ?: (caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true)
        val code = when {
            !connected -> NETWORK_TYPE_CHANGED_TO_UNKNOWN
            // Any NetworkInfo type outside the listed ones falls back to the transports in caps.
            info != null -> when (info.type) {
                ConnectivityManager.TYPE_WIFI -> NETWORK_TYPE_CHANGED_TO_WIFI
                ConnectivityManager.TYPE_ETHERNET -> NETWORK_TYPE_CHANGED_TO_ETHERNET
                ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_MOBILE_DUN, ConnectivityManager.TYPE_WIMAX,
                TYPE_MOBILE_HIPRI, TYPE_MOBILE_MMS, TYPE_MOBILE_SUPL -> NETWORK_TYPE_CHANGED_TO_CELLULAR
                else -> codeOf(caps)
            }
            else -> codeOf(caps)
        }

        qsNetworkData.connected = connected
        // NetworkInfo's own flag when present, else whether an active Network exists.
        qsNetworkData.available = info?.isAvailable ?: (network != null)
        // Without NetworkInfo, roaming means NET_CAPABILITY_NOT_ROAMING is missing. No
        // capabilities at all count as not roaming.
        qsNetworkData.networkIsRoaming = info?.isRoaming
            ?: (caps != null && !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING))
        qsNetworkData.networkInfoState = info?.state ?: QSGenericError.undefinedValue
        qsNetworkData.networkExtraInfo = info?.extraInfo?.takeIf { it.isNotEmpty() } ?: QSGenericError.undefinedValue
        // Computed for every code, including 112, from the link properties or the interfaces.
        qsNetworkData.internalIp = internalIp(cm, network) ?: QSGenericError.undefinedValue
        when (code) {
            NETWORK_TYPE_CHANGED_TO_WIFI -> {
                qsNetworkData.type = QSNetworkFamily.wifiFamily
                qsNetworkData.techno = QSNetworkTechno.wifi
            }
            NETWORK_TYPE_CHANGED_TO_ETHERNET -> {
                qsNetworkData.type = QSNetworkFamily.ethernetFamily
                qsNetworkData.techno = QSNetworkTechno.ethernet
            }
            NETWORK_TYPE_CHANGED_TO_CELLULAR -> {
                qsNetworkData.type = QSNetworkFamily.cellularFamily
                // NetworkInfo's subtype is the TelephonyManager network type of the data connection
                qsNetworkData.techno = technoOf(info?.subtype ?: 0)
            }
            else -> {
                qsNetworkData.type = QSNetworkFamily.unknownFamily
                qsNetworkData.techno = QSNetworkTechno.notAvailable
            }
        }
        return code
    }

    /**
     * Transports are checked in the order Wi-Fi, Ethernet, cellular, so a network with several
     * transports gets the first that matches.
     */
    private fun codeOf(caps: NetworkCapabilities?): Int = when {
        caps == null -> NETWORK_TYPE_CHANGED_TO_UNKNOWN
        caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NETWORK_TYPE_CHANGED_TO_WIFI
        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NETWORK_TYPE_CHANGED_TO_ETHERNET
        caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NETWORK_TYPE_CHANGED_TO_CELLULAR
        else -> NETWORK_TYPE_CHANGED_TO_UNKNOWN
    }

    /** The device's IPv4 address on the network (else its first address), from its link properties or its interfaces. */
    private fun internalIp(cm: ConnectivityManager, network: Network?): String? {
        val link: LinkProperties? = network?.let { safe { cm.getLinkProperties(it) } }
        // Loopback addresses are dropped before one is chosen.
        val fromLink = link?.linkAddresses?.map { it.address }?.filter { !it.isLoopbackAddress }
        if (!fromLink.isNullOrEmpty()) {
            return (fromLink.firstOrNull { it is Inet4Address } ?: fromLink.first()).hostAddress
        }
        return try {
            // Used when there is no Network or no usable link address. It takes the first IPv4
            // address of any interface that is up and not loopback; unlike the link path, it never
            // returns IPv6.
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }?.hostAddress
        } catch (e: Exception) {
            null
        }
    }

    /** Mobile bytes from the mobile counters; Wi-Fi (and other) bytes are the totals less the mobile ones. */
    private fun refreshTraffics() {
        val mobileRx = counter(TrafficStats.getMobileRxBytes())
        val mobileTx = counter(TrafficStats.getMobileTxBytes())
        traffics.cellularDownloadTraffic = mobileRx
        traffics.cellularUploadTraffic = mobileTx
        // Example: 1000 bytes received in total, 300 of them mobile, gives 700. If the mobile
        // counter is unsupported, counter makes it 0 and all traffic counts as Wi-Fi.
        // coerceAtLeast keeps the result at zero when counters read one after the other make
        // mobile exceed the total.
        traffics.wifiDownloadTraffic = (counter(TrafficStats.getTotalRxBytes()) - mobileRx).coerceAtLeast(0)
        traffics.wifiUploadTraffic = (counter(TrafficStats.getTotalTxBytes()) - mobileTx).coerceAtLeast(0)
    }

    /**
     * TrafficStats.UNSUPPORTED and any other negative value become 0, so the subtractions above
     * never start from a negative counter.
     */
    private fun counter(value: Long): Long = if (value == TrafficStats.UNSUPPORTED.toLong() || value < 0) 0 else value

    private fun readAirplaneMode(): Boolean {
        val resolver = mContext?.contentResolver ?: return false
        return try {
            // Any nonzero value of the global setting means on; a setting that cannot be read
            // counts as off.
            Settings.Global.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
        } catch (e: RuntimeException) {
            false
        }
    }

    companion object {
        private const val TAG = "QSNetworkManager"

        /**
         * Notified as the Integer itself; 112 also stands for no connected network.
         */
        const val NETWORK_TYPE_CHANGED_TO_CELLULAR = 110
        const val NETWORK_TYPE_CHANGED_TO_WIFI = 111
        const val NETWORK_TYPE_CHANGED_TO_UNKNOWN = 112
        const val NETWORK_TYPE_CHANGED_TO_ETHERNET = 116

        // ConnectivityManager's hidden/removed mobile variants
        private const val TYPE_MOBILE_MMS = 2
        private const val TYPE_MOBILE_SUPL = 3
        private const val TYPE_MOBILE_HIPRI = 5

        /** The QSNetworkTechno of a TelephonyManager.NETWORK_TYPE_* value (notAvailable when unknown). */
        @JvmStatic
        fun technoOf(networkType: Int): QSNetworkTechno =
            QSNetworkTechno.values().firstOrNull { it.value == networkType && it.value < QSNetworkTechno.wifi.value }
                ?: QSNetworkTechno.notAvailable
    }
}
