/*
 * Gathers device, network, traffic, cellular, Wi-Fi and location readings behind one shared
 * instance built from an Application context. Each reading comes from a sub-manager that this
 * class creates on request, subject to READ_PHONE_STATE and brand checks, and then observes. When
 * a sub-manager notifies, update() refreshes or patches the matching cached data object and passes
 * the same argument on to this class's own observers, so callers can watch one Observable instead
 * of several. The location side uses either the Google-based or the Huawei manager, chosen by
 * MyUtils.isHuaweiBrand() on each call. Callers get the instance through getInstance(), which runs
 * init(); location tracking must be added separately with addLocationTracker() before geocoding or
 * starting location updates.
 */
package melnenix.SystemMetrics

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log

import androidx.core.content.ContextCompat

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest

import java.util.Observable
import java.util.Observer

import kotlin.jvm.JvmStatic

import melnenix.QOSI
import melnenix.SystemMetrics.Interfaces.IObservableProtocole
import melnenix.SystemMetrics.Interfaces.LocationTrackerCallback
import melnenix.SystemMetrics.Job.QSCellularData
import melnenix.SystemMetrics.Job.QSDeviceData
import melnenix.SystemMetrics.Job.QSGPSData
import melnenix.SystemMetrics.Job.QSLocationProvider
import melnenix.SystemMetrics.Job.QSNetworkData
import melnenix.SystemMetrics.Job.QSTrafficsData
import melnenix.SystemMetrics.Job.QSWifiData
import melnenix.SystemMetrics.Managers.QSCellularManager
import melnenix.SystemMetrics.Managers.QSDeviceManager
import melnenix.SystemMetrics.Managers.QSLocationManager
import melnenix.SystemMetrics.Managers.QSLocationManagerHuawei
import melnenix.SystemMetrics.Managers.QSNetworkManager
import melnenix.SystemMetrics.Managers.QSWifiManager
import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Interfaces.IQSEventListener
import melnenix.TestModule.Model.Exceptions.QSGenericError
import melnenix.TestModule.Model.Exceptions.QSGenericException
import melnenix.TestModule.Model.Exceptions.QSTestError
import melnenix.TestModule.Model.QSLocationPlace
import melnenix.TestModule.Model.QSNetworkFamily
import melnenix.TestModule.Model.QSNetworkTechno
import melnenix.Utils.MyUtils

/**
 * The constructor is private, and its init block rejects anything but an Application context, so
 * the sub-managers are only ever given the application context. The class is an Observable towards
 * callers and an Observer of its own sub-managers.
 */
class QSSystemMetricsManager @Throws(QSGenericException::class) private constructor(_context: Context?) : Observable(), Observer, LocationTrackerCallback, IObservableProtocole {
    private var mLocationManager: LocationManager? = null

    /**
     * Filled from TELEPHONY_SERVICE by init() and left public for other code to read.
     */
    var mTelephonyManager: TelephonyManager? = null

    /**
     * A single GPS data object that update() and the location callbacks change in place; its
     * fields are only written while it is non-null.
     */
    var qsgpsData: QSGPSData? = null
        private set

    /**
     * Set from the AIRPLANE_MODE_CHANGED entry of a map sent by the network manager; it stays
     * false until such a map arrives.
     */
    var isAirplaneMode = false
        private set

    /**
     * Mirrors the last onLocationTrackerReady() value and gates every pause and start call below,
     * so starting before the tracker reports ready does nothing.
     */
    private var isLocationTrackerOn: Boolean = false

    var qsCellularData: QSCellularData? = null
        private set


    /**
     * Reading this does not refresh it: refreshNetworkDataValues() replaces it and update()
     * patches it on network type changes. The getter throws while no network manager is held,
     * including after removeNetworkTracker().
     */
    var qsNetworkData: QSNetworkData? = null
        @Throws(QSGenericException::class)
        get() {
            if (mQSNetworkManager == null) {
                throw QSGenericException(QSGenericError.undefinedValue, " QSNetworkManager hasn't been added yet")
            }
            return field
        }
        private set

    /**
     * Each read first pulls the traffic object from the network manager, so the value is only as
     * fresh as that manager's.
     */
    var qsTrafficsData: QSTrafficsData? = null
        @Throws(QSGenericException::class)
        get() {
            if (mQSNetworkManager == null) {
                throw QSGenericException(QSGenericError.undefinedValue, " QSNetworkManager hasn't been added yet")
            }

            refreshTrafficsDataValues()

            return field
        }
        private set


    private var mQSLocationManager: QSLocationManager? = null
    private var mQSLocationManagerHuawei: QSLocationManagerHuawei? = null
    private var mQSWifiManager: QSWifiManager? = null


    private var mQSCellularManager: QSCellularManager? = null

    /**
     * In the pro app a missing device manager is reported as a missing READ_PHONE_STATE permission
     * when that permission is denied, because addDeviceManager() refuses to create the manager in
     * that case. Otherwise a missing manager gives the generic message, and each read re-fetches
     * the data from the manager.
     */
    var qsDeviceData: QSDeviceData? = null
        @Throws(QSGenericException::class)
        get() {
            if (QOSI.isProApp && mQSDeviceManager == null) {
                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_PHONE_STATE)) {
                    throw QSGenericException(QSGenericError.undefinedValue, " Missing READ_PHONE_STATE Permission. Cannot authenticate this device.")
                }
            }
            if (mQSDeviceManager == null) {
                throw QSGenericException(QSGenericError.undefinedValue, " QSDeviceManager hasn't been added yet")
            }

            refreshDeviceDataValues()

            return field
        }
        private set
    private var mQSDeviceManager: QSDeviceManager? = null
    /**
     * The has* flags record whether the last add attempt succeeded; init() only retries a manager
     * whose flag is false, and isInit becomes true only when all four flags are true.
     */
    private var hasQSDeviceManager: Boolean = false

    private var hasQSNetworkManager: Boolean = false
    private var mQSNetworkManager: QSNetworkManager? = null

    private var hasQSCellularManager: Boolean = false

    /**
     * Like qsTrafficsData, each read re-fetches the Wi-Fi manager's current data before returning
     * it.
     */
    var qsWifiData: QSWifiData? = null
        @Throws(QSGenericException::class)
        get() {
            if (mQSWifiManager == null) {
                throw QSGenericException(QSGenericError.undefinedValue, " QSWifiManager hasn't been added yet")
            }

            refreshWifiDataValues()

            return field
        }
        private set
    private var hasQSWifiManager: Boolean = false


    private var mConnectivityManager: ConnectivityManager? = null
    private var mNetworkInfo: NetworkInfo? = null

    private var mWifiManager: WifiManager? = null
    private var mWifiInfo: WifiInfo? = null

    /**
     * Copied from the Google-based location manager when the tracker is added;
     * addLocationTracker() does not set it on Huawei devices.
     */
    private var mGoogleApiClientSingleton: GoogleApiClient? = null

    private var isInit: Boolean = false

    /**
     * Assigning a listener pushes it to every sub-manager that exists at that moment, and only to
     * the location manager that matches the device brand. Managers created later do not get it
     * until the listener is assigned again.
     */
    internal var eventListener: IQSEventListener? = null
        set(listener) {
            field = listener

            if (!MyUtils.isHuaweiBrand()) {
                mQSLocationManager?.eventListener = listener
            }
            if (MyUtils.isHuaweiBrand()) {
                mQSLocationManagerHuawei?.eventListener = listener
            }

            mQSNetworkManager?.setEventListener(listener)

            mQSDeviceManager?.setEventListener(listener)

            mQSCellularManager?.setEventListener(listener)

            mQSWifiManager?.setEventListener(listener)
        }


    /**
     * The context is stored in the companion before it is checked, so the companion keeps the
     * passed context even when construction throws. A null context gives unknownValue and a
     * non-Application context gives wrongContext.
     */
    init {
        context = _context

        if (_context == null)
            throw QSGenericException(QSGenericError.unknownValue, "error while creating instance : Context is null ")
        else if (_context is Application) {
            this.init()
        } else {
            throw QSGenericException(QSGenericError.wrongContext, "You must use an Application Context instead of $_context")
        }
    }

    fun setEventListener(listener: IQSEventListener?) { eventListener = listener }

    /**
     * Returns false without touching the managers when no listener is set. Otherwise each existing
     * manager drops its listener, and the final assignment to null runs the setter, which passes
     * null to the managers as well.
     */
    internal fun removeEventListener(): Boolean {
        if (eventListener == null) {
            return false
        }

        if (!MyUtils.isHuaweiBrand()) {
            mQSLocationManager?.removeEventListener()
        }
        if (MyUtils.isHuaweiBrand()) {
            mQSLocationManagerHuawei?.removeEventListener()
        }

        mQSNetworkManager?.removeEventListener()

        mQSDeviceManager?.removeEventListener()

        mQSCellularManager?.removeEventListener()

        mQSWifiManager?.removeEventListener()

        eventListener = null

        return true
    }

    // Returns the current location manager, or a new unstored one when none was added
    internal fun getmLocationManager(): QSLocationManager {
        return mQSLocationManager ?: QSLocationManager(context!!, this)
    }

    // Returns the current Huawei location manager, or a new unstored one when none was added
    internal fun getmLocationManagerHuawei(): QSLocationManagerHuawei {
        return mQSLocationManagerHuawei ?: QSLocationManagerHuawei(context!!, this)
    }

    /**
     * Can be called more than once. While isInit is false it recreates the data holders and system
     * services and retries only the managers whose has* flag is still false. For example, on API
     * 24 or above with READ_PHONE_STATE denied, the network and cellular flags stay false, isInit
     * stays false, and the next call builds fresh data holders again.
     */
    fun init() {

        Log.d("SMMgr", ">>>> initialisation <<<<<")
        Log.d("SMMgr", ">>>> init = $isInit")

        if (!this.isInit) {
            this.qsgpsData = QSGPSData()

            this.qsNetworkData = QSNetworkData()
            this.qsDeviceData = QSDeviceData()
            this.qsCellularData = QSCellularData()
            this.qsWifiData = QSWifiData()


            this.mConnectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            this.mWifiManager = context!!.getSystemService(Context.WIFI_SERVICE) as WifiManager

            this.mTelephonyManager = context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            this.mLocationManager = context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            if (!this.hasQSDeviceManager) {
                addDeviceManager()
            }

            if (!this.hasQSNetworkManager) {
                addNetworkManager()

            }

            if (!this.hasQSCellularManager) {
                addCellularManager()
            }

            if (!this.hasQSWifiManager) {
                addWifiManager()
            }

        } else {
            Log.d("SMMgr", ">>>> SystemMetricsManager already initialised <<<<<")
        }
        // Runs on every call, whether or not the instance is initialised, so the cached network,
        // traffic, cellular and Wi-Fi objects are replaced by the managers' current ones; a
        // missing manager sets the matching field to null.
        refreshNetworkDataValues()
        refreshTrafficsDataValues()
        refreshCellularDataValues()
        refreshWifiDataValues()

        // Computed from the flags rather than set to true, so a partial setup leaves the instance
        // uninitialised and the next init() tries again.
        this.isInit = this.hasQSDeviceManager && this.hasQSNetworkManager && this.hasQSCellularManager && this.hasQSWifiManager
    }

    /**
     * Reports unauthorized through the handler when the Wi-Fi manager or the context is missing;
     * otherwise the Wi-Fi manager runs the scan and its success or error is relayed unchanged.
     */
    @SuppressLint("MissingPermission")
    fun scanWifi(completionHandler: ICompletionHandler<List<ScanResult>>) {
        if (mQSWifiManager == null) {
            completionHandler.onError(QSTestError.unauthorized, "unable to scan Wifi networks, WifiManager is not initialised", null)
            return
        }
        if (context == null) {
            completionHandler.onError(QSTestError.unauthorized, "unable to scan Wifi networks, context is null", null)
            return
        }
        mQSWifiManager!!.scanWifi(context, object : ICompletionHandler<List<ScanResult>> {
            override fun onSuccess(data: List<ScanResult>) {
                completionHandler.onSuccess(data)
            }

            override fun onError(e: QSTestError, message: String, o: Any?) {
                completionHandler.onError(e, message, o)
            }
        })
    }

    /**
     * Each refresh* method below replaces the cached field with the manager's current object, or
     * with null when that manager is absent.
     */
    @SuppressLint("MissingPermission")
    private fun refreshDeviceDataValues() {
        this.qsDeviceData = if (mQSDeviceManager == null) null else mQSDeviceManager!!.qsDeviceData
    }

    private fun refreshTrafficsDataValues() {
        this.qsTrafficsData = if (mQSNetworkManager == null) null else mQSNetworkManager!!.qsTrafficsData
    }

    private fun resetNetworkDataValues() {
        this.qsNetworkData = if (mQSNetworkManager == null) null else mQSNetworkManager!!.refreshNetworkEntities()?.qsNetworkData
    }

    private fun refreshNetworkDataValues() {
        this.qsNetworkData = if (mQSNetworkManager == null) null else mQSNetworkManager!!.qsNetworkData
    }

    /**
     * Asks the cellular manager to rebuild its entities first and takes the data from the result;
     * a null result from refreshCellularEntities() also leaves qsCellularData null.
     */
    private fun refreshCellularDataValues() {
        this.qsCellularData = if (mQSCellularManager == null) null else mQSCellularManager!!.refreshCellularEntities()?.qsCellularData
    }

    /**
     * Unlike the full refresh, this copies only the signal strength into the existing cellular
     * object and keeps its other fields and its identity; nothing happens while no cellular data
     * is cached.
     */
    private fun refreshSignalStrengthValues() {
        if (qsCellularData != null) {
            qsCellularData!!.setSignalStrength(if (mQSCellularManager == null) null else mQSCellularManager!!.qsCellularData?.signalStrength)
        }
    }

    /**
     * Copies only the cell info list into the existing cellular object, the same way as the signal
     * strength refresh above.
     */
    private fun refreshCellInfoValues() {
        if (qsCellularData != null) {
            qsCellularData!!.setCellInfos(if (mQSCellularManager == null) null else mQSCellularManager!!.qsCellularData?.cellInfos)
        }
    }

    /**
     * Copies the carrier aggregation flag from the manager into the cached cellular data. It then
     * mirrors the cellular techno into the network data only while the active network belongs to
     * the cellular family, so a Wi-Fi connection keeps its wifi techno.
     */
    @Throws(QSGenericException::class)
    private fun refreshCarrierAggregationValue() {
        if (qsCellularData != null) {
            qsCellularData!!.setCA(mQSCellularManager?.qsCellularData?.isCA!!)
        }
        if (qsNetworkData?.type == QSNetworkFamily.cellularFamily) {
            qsNetworkData?.setTechno(qsCellularData?.networkTechno)
        } else {
            Log.d(TAG, "not changing techno because wifi family")
        }
    }

    private fun refreshWifiDataValues() {
        this.qsWifiData = if (mQSWifiManager == null) null else mQSWifiManager!!.qsWifiData
    }



    /**
     * Does nothing when a device manager already exists or no context is stored. In the pro app a
     * denied READ_PHONE_STATE leaves the manager absent and the flag false; in any other app the
     * manager is created whatever the permission state, then observed and read once.
     */
    fun addDeviceManager() {

        if (this.mQSDeviceManager == null) {
            Log.d(TAG, "device manager is " + this.mQSDeviceManager)
            context?.let {
                val permissionCheck = ContextCompat.checkSelfPermission(it, Manifest.permission.READ_PHONE_STATE)

                if (QOSI.isProApp && permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "cannot add deviceManager because permission.READ_PHONE_STATE is not granted")
                    this.hasQSDeviceManager = false
                } else {
                    Log.d(TAG, "permission is $permissionCheck , pro app? ${QOSI.isProApp}")
                    this@QSSystemMetricsManager.mQSDeviceManager = QSDeviceManager(it)
                    this.mQSDeviceManager!!.setObserver(this)
                    this.hasQSDeviceManager = true

                    this.refreshDeviceDataValues()
                }
            }
        }
    }

    /**
     * On API 24 (N) and above the manager is only created when READ_PHONE_STATE is granted to the
     * package; below that level it is created without a check. In both branches the flag is set as
     * soon as the manager exists, and a failure to attach the phone state or carrier aggregation
     * listener is only printed, so the flag stays true.
     */
    @SuppressLint("MissingPermission")
    fun addCellularManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (context!!.packageManager.checkPermission(Manifest.permission.READ_PHONE_STATE, context!!.packageName) == PackageManager.PERMISSION_GRANTED) {
                if (mQSCellularManager == null) {
                    mQSCellularManager = QSCellularManager(QSSystemMetricsManager.context)
                    hasQSCellularManager = true
                    mQSCellularManager!!.setObserver(this)
                    try {
                        addPhoneStateListener()
                        Log.d("SMMgr", ">>>> addPhoneStateListener ( mQSCellularManager was NOT null) <<<<<")
                    } catch (e: QSGenericException) {
                        e.printStackTrace()
                    }

                    try {
                        addCarrierAggregationListener()
                    } catch (e: QSGenericException) {
                        e.printStackTrace()
                    }

                }
            } else {
                hasQSCellularManager = false
                Log.e(TAG, "cannot add QSCellularManager because permission.READ_PHONE_STATE is not granted")
            }
        } else {
            if (mQSCellularManager == null) {
                mQSCellularManager = QSCellularManager(QSSystemMetricsManager.context)
                hasQSCellularManager = true
                mQSCellularManager!!.setObserver(this)
                try {
                    addPhoneStateListener()
                    Log.d("SMMgr", ">>>> addPhoneStateListener ( mQSCellularManager was null) <<<<<")
                } catch (e: QSGenericException) {
                    e.printStackTrace()
                }

                try {
                    addCarrierAggregationListener()
                } catch (e: QSGenericException) {
                    e.printStackTrace()
                }

            }
        }

    }

    /**
     * Follows the same permission rule as addCellularManager(). An existing manager is kept and
     * registered again; java.util.Observable.addObserver ignores an observer that is already
     * registered, so repeated calls do not double the notifications.
     */
    fun addNetworkManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (context!!.packageManager.checkPermission(Manifest.permission.READ_PHONE_STATE, context!!.packageName) == PackageManager.PERMISSION_GRANTED) {
                if (this.mQSNetworkManager == null) {
                    this.mQSNetworkManager = QSNetworkManager(QSSystemMetricsManager.context)
                }
                this.mQSNetworkManager!!.setObserver(this)
                this.hasQSNetworkManager = true
            } else {
                this.hasQSNetworkManager = false
                Log.e(TAG, "cannot add QSNetworkManager because permission.READ_PHONE_STATE is not granted")
            }
        } else {
            if (this.mQSNetworkManager == null) {
                this.mQSNetworkManager = QSNetworkManager(QSSystemMetricsManager.context)
            }
            this.mQSNetworkManager!!.setObserver(this)
            this.hasQSNetworkManager = true
        }
    }

    /**
     * No permission check here. If the Wi-Fi state listener cannot be attached, the flag is
     * cleared but the manager is kept, so init() calls this again later and reuses the same
     * manager.
     */
    fun addWifiManager() {
        if (this.mQSWifiManager == null) {
            this.mQSWifiManager = QSWifiManager(context)
        }
        this.mQSWifiManager!!.setObserver(this)
        this.hasQSWifiManager = true

        try {
            this.addWifiStateListener()
        } catch (e: QSGenericException) {
            e.printStackTrace()
            this.hasQSWifiManager = false
        }
    }

    /**
     * These three add*Listener methods throw undefinedValue when their manager is missing instead
     * of creating it, so the matching add*Manager call has to come first.
     */
    @SuppressLint("MissingPermission")
    @Throws(QSGenericException::class)
    fun addPhoneStateListener() {
        if (mQSCellularManager == null) {
            throw QSGenericException(QSGenericError.undefinedValue, " QSCellularManager hasn't been added yet")
        }
        mQSCellularManager!!.addPhoneStateListener()
    }

    @SuppressLint("MissingPermission")
    @Throws(QSGenericException::class)
    fun addCarrierAggregationListener() {
        if (mQSCellularManager == null) {
            throw QSGenericException(QSGenericError.undefinedValue, " QSCellularManager hasn't been added yet")
        }
        mQSCellularManager!!.addCarrierAggregationListener()
    }

    @Throws(QSGenericException::class)
    fun addWifiStateListener() {
        if (mQSWifiManager == null) {
            throw QSGenericException(QSGenericError.undefinedValue, " mQSWifiManager hasn't been added yet")
        }
        mQSWifiManager!!.addWifiStateListener()
    }

    /**
     * Creates only the manager that matches the brand, and only once; a second call while that
     * manager exists does nothing. The GPS-enabled flag is taken from the new manager so that
     * qsgpsData is correct before the first location arrives.
     */
    @SuppressLint("MissingPermission")
    fun addLocationTracker() {
        if (!MyUtils.isHuaweiBrand() && mQSLocationManager == null) {
            mQSLocationManager = QSLocationManager(context!!, this)
            mQSLocationManager!!.setObserver(this)
            mGoogleApiClientSingleton = mQSLocationManager!!.googleApiClient

            if (qsgpsData != null) {
                qsgpsData!!.setGpsEnabled(mQSLocationManager?.isGpsEnabled!!)
            }
        } else if (MyUtils.isHuaweiBrand() && mQSLocationManagerHuawei == null) {
            mQSLocationManagerHuawei = QSLocationManagerHuawei(context!!, this)
            mQSLocationManagerHuawei!!.setObserver(this)

            if (qsgpsData != null) {
                qsgpsData!!.setGpsEnabled(mQSLocationManagerHuawei?.isGpsEnabled!!)
            }
        }
    }

    /**
     * A missing tracker does not raise an exception here: the handler gets an unauthorized error
     * that names addLocationTracker() instead.
     */
    fun geocode(_location: Location, iCompletionHandler: ICompletionHandler<QSLocationPlace>) {
        if (MyUtils.isHuaweiBrand()) {
            if (mQSLocationManagerHuawei == null) {
                iCompletionHandler.onError(QSTestError.unauthorized, "Cannot geocode because no loactionTracker was added. Please use QSSystemMetricsHuawei.addLocationTracker() first", null)
            } else {
                mQSLocationManagerHuawei!!.geocode(_location, iCompletionHandler)
            }
        } else {
            if (mQSLocationManager == null) {
                iCompletionHandler.onError(QSTestError.unauthorized, "Cannot geocode because no loactionTracker was added. Please use QSSystemMetrics.addLocationTracker() first", null)
            } else {
                mQSLocationManager!!.geocode(_location, iCompletionHandler)
            }
        }
    }

    /**
     * The custom interval, fastest interval and priority are applied to the brand's manager even
     * when it already existed before this call, since addLocationTracker() leaves an existing
     * manager untouched.
     */
    fun addLocationTracker(locationInterval: Int, locationFatestInterval: Int, priority: Int) {
        addLocationTracker()
        if (MyUtils.isHuaweiBrand()) {
            mQSLocationManagerHuawei?.setCustomLocationParams(locationInterval,
                    locationFatestInterval,
                    priority
            )
        } else {
            mQSLocationManager?.setCustomLocationParams(locationInterval,
                    locationFatestInterval,
                    priority
            )
        }
    }

    fun removeAllTrackers() {

    }

    /**
     * On ready, the GPS-enabled state is read again from the brand's manager; the stored tracker
     * flag is updated whether the tracker is ready or not.
     */
    override fun onLocationTrackerReady(isReady: Boolean) {
        if (isReady) {
            Log.v(TAG, "== Location Tracker is ON ==")
            if (qsgpsData != null) {
                if (MyUtils.isHuaweiBrand()) {
                    qsgpsData!!.setGpsEnabled(mQSLocationManagerHuawei?.isGpsEnabled!!)
                } else {
                    qsgpsData!!.setGpsEnabled(mQSLocationManager?.isGpsEnabled!!)
                }
            }
        } else {
            Log.v(TAG, "== Location Tracker is OFF ==")
        }
        this.isLocationTrackerOn = isReady
    }

    /**
     * The pause and start calls are ignored until the tracker has reported ready, and they only
     * reach the manager that matches the brand.
     */
    @SuppressLint("MissingPermission")
    fun pauseLocationListener() {
        if (isLocationTrackerOn) {
            if (MyUtils.isHuaweiBrand()) {
                mQSLocationManagerHuawei?.pause()
            } else {
                mQSLocationManager?.pause()
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun startLocationListener() {
        if (isLocationTrackerOn) {
            if (MyUtils.isHuaweiBrand()) {
                mQSLocationManagerHuawei?.start()
            } else {
                mQSLocationManager?.start()
            }
        }
    }

    fun startLocationListener(type: Int) {
        if (isLocationTrackerOn) {
            if (MyUtils.isHuaweiBrand()) {
                mQSLocationManagerHuawei?.start(type)
            } else {
                mQSLocationManager?.start(type)
            }
        }
    }

    /**
     * Takes a Google LocationRequest and only reaches the non-Huawei manager, which
     * addLocationTracker() does not create on Huawei devices; startLocationListenerHuawei() is the
     * Huawei counterpart.
     */
    @SuppressLint("MissingPermission")
    fun startLocationListener(locationRequest: LocationRequest) {
        if (isLocationTrackerOn) {
            mQSLocationManager?.start(locationRequest)
        }
    }

    @SuppressLint("MissingPermission")
    fun startLocationListenerHuawei(locationRequest: com.huawei.hms.location.LocationRequest) {
        if (isLocationTrackerOn) {
            mQSLocationManagerHuawei?.start(locationRequest)
        }
    }

    /**
     * Besides detaching the phone state listener, this stops the network manager from notifying
     * this instance.
     */
    fun removePhoneStateListener() {
        mQSCellularManager?.removePhoneStateListener()
        Log.v(TAG, "== PhoneState Listener has been removed ==")
        mQSNetworkManager?.deleteObserver(this)
    }

    fun removeCarrierAggregationListener() {
        mQSCellularManager?.removeCarrierAggregationListener()
        Log.v(TAG, "== CarrierAggregation Listener has been removed ==")
    }

    /**
     * Afterwards the Wi-Fi manager no longer notifies this instance, but it stays held, so
     * qsWifiData reads still re-fetch from it.
     */
    fun removeWifiStateListener() {
        mQSWifiManager?.removeWifiStateListener()
        Log.v(TAG, "== WifiState Listener has been removed ==")
        mQSWifiManager?.deleteObserver(this)
    }

    /**
     * Drops the manager, so qsNetworkData and qsTrafficsData reads throw afterwards.
     * hasQSNetworkManager stays true, so init() will not add the manager again; calling
     * addNetworkManager() rebuilds it.
     */
    fun removeNetworkTracker() {
        mQSNetworkManager?.stopTracking()
        mQSNetworkManager?.deleteObserver(this)
        this.mQSNetworkManager = null

        Log.v(TAG, "== Network Tracker has been removed ==")
    }

    /**
     * Stops location updates before it stops tracking and unregisters, then clears the field so
     * that a later addLocationTracker() builds a new manager. The Google path also disconnects its
     * API client. isLocationTrackerOn is left unchanged.
     */
    fun removeLocationTracker() {
        if (MyUtils.isHuaweiBrand()) {
            mQSLocationManagerHuawei?.stopLocationUpdates()

            mQSLocationManagerHuawei?.stopTracking()

            mQSLocationManagerHuawei?.deleteObserver(this)

            mQSLocationManagerHuawei = null
        } else {
            mQSLocationManager?.stopLocationUpdates()

            mQSLocationManager?.disconnectGoogleApiClient()
            mQSLocationManager?.stopTracking()

            mQSLocationManager?.deleteObserver(this)

            mQSLocationManager = null
        }

        Log.v(TAG, "== Location Tracker has been removed ==")
    }

    /**
     * Handles every sub-manager notification. Each block checks the type of the source, refreshes
     * or patches the cached data, then passes the same argument on through setObjectChanged(); the
     * device manager's notifications are not passed on.
     */
    override fun update(o: Observable, arg: Any) {
        // Location events are only accepted from the manager type that matches the device brand.
        if ((!MyUtils.isHuaweiBrand() && o is QSLocationManager) || (MyUtils.isHuaweiBrand() && o is QSLocationManagerHuawei)) {
            // A Location updates the coordinates, accuracy, speed and provider in place; a Map
            // carries the GPS switch state under the key gps.
            if (arg is Location) {
                if (qsgpsData != null) {
                    qsgpsData!!.setLatitude(arg.latitude)
                }
                if (qsgpsData != null) {
                    qsgpsData!!.setLongitude(arg.longitude)
                }
                if (qsgpsData != null) {
                    qsgpsData!!.setAccuracy(arg.accuracy)
                }
                if (qsgpsData != null) {
                    qsgpsData!!.setSpeed(arg.speed)
                }
                if (qsgpsData != null) {
                    qsgpsData!!.setProvider(QSLocationProvider.getQSLocationProviderFromString(arg.provider.toString()))
                }
            }

            if (arg is Map<*, *>) {
                if (qsgpsData != null) {
                    qsgpsData!!.setGpsEnabled(arg["gps"] as Boolean)
                }
            }

            setObjectChanged(arg)
        }

        // Network managers notify with integer event codes
        if (o is QSNetworkManager) {
            // The network data is replaced first and then patched for the event; for cellular, the
            // techno comes from freshly refreshed cellular data, or is notAvailable when there is
            // none.
            refreshNetworkDataValues()

            // Events are matched by reference (===) against the manager's constants.
            if (arg === QSNetworkManager.NETWORK_TYPE_CHANGED_TO_CELLULAR) {
                Log.i(TAG, "NETWORK_TYPE_CHANGED_TO_CELLULAR")

                refreshCellularDataValues()

                this.qsNetworkData?.setConnected(true)
                this.qsNetworkData?.setType(QSNetworkFamily.cellularFamily)
                if (this.qsCellularData != null) {
                    Log.i(TAG, "QSNetworkData not null, techno = ${this.qsNetworkData?.techno}")
                    this.qsNetworkData?.setTechno(this.qsCellularData!!.networkTechno)
                } else {
                    this.qsNetworkData?.setTechno(QSNetworkTechno.notAvailable)
                    Log.i(TAG, "QSNetworkData null, techno = ${this.qsNetworkData?.techno}")
                }
            } else if (arg === QSNetworkManager.NETWORK_TYPE_CHANGED_TO_WIFI) {
                Log.i(TAG, "NETWORK_TYPE_CHANGED_TO_WIFI")

                this.qsNetworkData?.setConnected(true)
                this.qsNetworkData?.setType(QSNetworkFamily.wifiFamily)
                this.qsNetworkData?.setTechno(QSNetworkTechno.wifi)
            } else if (arg === QSNetworkManager.NETWORK_TYPE_CHANGED_TO_ETHERNET) {
                Log.i(TAG, "NETWORK_TYPE_CHANGED_TO_ETHERNET")

                this.qsNetworkData?.setConnected(true)
                this.qsNetworkData?.setType(QSNetworkFamily.ethernetFamily)
                this.qsNetworkData?.setTechno(QSNetworkTechno.ethernet)
            } else if (arg === QSNetworkManager.NETWORK_TYPE_CHANGED_TO_UNKNOWN) {
                Log.i(TAG, "NETWORK_TYPE_CHANGED_TO_UNKNOWN")

                this.qsNetworkData?.setConnected(false)
                this.qsNetworkData?.setType(QSNetworkFamily.unknownFamily)
                this.qsNetworkData?.setTechno(QSNetworkTechno.notAvailable)
            } else if (arg is Map<*, *>) {
                // A map without the airplane key is still passed on to observers below, but it
                // changes no field.
                if (arg.containsKey(MyUtils.AIRPLANE_MODE_CHANGED)) {
                    isAirplaneMode = arg[MyUtils.AIRPLANE_MODE_CHANGED] as Boolean
                }
            }
            setObjectChanged(arg)
        }

        if (o is QSCellularManager) {
            // These events are compared by equality. On a carrier aggregation change the flag is
            // refreshed before the full cellular refresh, so the techno copied into the network
            // data comes from the cached cellular object as it was before that refresh.
            if (arg == QSCellularManager.CARRIER_AGGREGATION_CHANGED) {
                refreshCarrierAggregationValue()
                refreshCellularDataValues()
            } else if (arg == QSCellularManager.SIGNAL_STRENGTH_CHANGED) {
                refreshSignalStrengthValues()
            } else if (arg == QSCellularManager.CELL_INFO_CHANGED) {
                refreshCellInfoValues()
            } else if (arg is Array<*>) {
                if (arg.size > 1) {
                    if (arg[0] == QSCellularManager.SUBSCRIPTION_CHANGED) {
                        refreshCellularDataValues()
                        refreshCarrierAggregationValue()
                        refreshSignalStrengthValues()
                        if ( mQSDeviceManager != null ) {
                            mQSDeviceManager?.updateTelephonyEntities(arg[1] as Int)
                        }
                    }
                } else {
                    refreshNetworkDataValues()
                    refreshCellularDataValues()
                }
            } else {
                refreshNetworkDataValues()
                refreshCellularDataValues()
            }

            setObjectChanged(arg)
        }

        // Only the listed Wi-Fi events refresh the data and are passed on; any other Wi-Fi
        // argument stops here.
        if (o is QSWifiManager) {
            if (arg == QSWifiManager.WIFI_STATE_CHANGED ||
                    arg == QSWifiManager.WIFI_CONNECTION_CHANGED ||
                    arg == QSWifiManager.WIFI_SUPPLICANT_STATE_CHANGED ||
                    arg == QSWifiManager.WIFI_CONNECTION_CHANGED ||
                    arg == QSWifiManager.WIFI_RSSI_CHANGED ||
                    arg == QSWifiManager.WIFI_ACCESS_POINT_CHANGED) {
                refreshWifiDataValues()

                setObjectChanged(arg)
            }
        }

        // A subscription change reported by the device manager makes the cellular manager register
        // its phone state listener for that subscription id.
        if (o is QSDeviceManager) {
            if (arg is Array<*>) {
                if (arg.size > 1) {
                    if (arg[0] == QSDeviceManager.SUBSCRIPTION_CHANGED) {
                        this.mQSCellularManager?.registerPhoneStateListener(arg[1] as Int)
                    }
                }
            }
        }
    }

    /**
     * Implements IObservableProtocole on top of java.util.Observable.
     */
    override fun setObserver(observer: Observer) {
        this.addObserver(observer)
    }

    override fun removeObserver(observer: Observer) {
        this.deleteObserver(observer)
    }

    /**
     * setChanged() is needed because Observable.notifyObservers() skips delivery while the changed
     * flag is clear; notifyObservers() clears the flag again afterwards.
     */
    override fun setObjectChanged(o: Any) {
        this.setChanged()

        this.notifyObservers(o)
    }

    companion object {
        internal val TAG = "QSSystemMetricsManager"
        /**
         * Created on first use by getInstance(); only the companion can assign it.
         */
        internal var instance: QSSystemMetricsManager? = null
            private set

        /**
         * The application context used to create the managers.
         *
         * @return the application context
         */
        private var context: Context? = null

        /**
         * Java-visible accessor for the shared context; it is null until getInstance(_context) has
         * been called or a construction has been attempted.
         */
        @JvmStatic
        fun getContext(): Context? = context

        /**
         * The stored context is only taken from the argument when none exists yet, and the
         * constructor stores the argument again. An existing instance is returned as is and
         * _context is ignored; a failed construction leaves instance null, so the next call tries
         * again.
         */
        @JvmStatic
        @Throws(QSGenericException::class)
        fun getInstance(_context: Context): QSSystemMetricsManager {
            if (context == null)
                context = _context

            if (instance == null)
                instance = QSSystemMetricsManager(_context)

            return instance!!
        }

        /**
         * Uses the stored context; if no context was ever given, the constructor throws
         * unknownValue.
         */
        @JvmStatic
        @Throws(QSGenericException::class)
        fun getInstance(): QSSystemMetricsManager {
            if (instance == null)
                instance = QSSystemMetricsManager( context )

            return instance!!
        }
    }

}
