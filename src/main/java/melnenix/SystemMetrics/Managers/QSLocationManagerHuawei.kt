/*
 * Tracks the device position through the HMS fused location client and publishes what it learns to
 * java.util.Observable observers. The constructor fetches the last known location in the
 * background; on success it reports readiness to mCallback, builds a request from the interval
 * fields and starts periodic updates. Each update's Location, and a map of GPS/network provider
 * flags from the broadcast receiver registered in init, both go through setChanged and
 * notifyObservers, so observers must tell the two payload types apart. stopTracking unregisters
 * that receiver, pause stops updates, and geocode is a separate blocking reverse-lookup.
 */
package melnenix.SystemMetrics.Managers

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationAvailability
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationResult
import com.huawei.hms.location.LocationServices
import java.io.IOException
import java.util.HashMap
import java.util.Locale
import java.util.Observable
import java.util.Observer
import melnenix.SystemMetrics.Interfaces.IObservableProtocole
import melnenix.SystemMetrics.Interfaces.LocationTrackerCallback
import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Interfaces.IQSEventListener
import melnenix.TestModule.Model.Exceptions.QSTestError
import melnenix.TestModule.Model.QSLocationPlace

/**
 * Location manager for Huawei devices, based on the HMS fused location provider.
 * Location updates and provider changes are published to the registered observers.
 */
class QSLocationManagerHuawei(internal var mContext: Context, var mCallback: LocationTrackerCallback) : Observable(), LocationListener, IObservableProtocole {
    /**
     * Used only by traceEvent; removeEventListener reports false when nothing was set.
     */
    var eventListener: IQSEventListener? = null

    /**
     * The callback currently registered with the fused client; stopLocationUpdates removes exactly
     * this instance.
     */
    var locationCallback: LocationCallback? = null

    private var mFusedLocationProviderClient: FusedLocationProviderClient

    internal var mLocation: Location? = null  // location

    /**
     * Millisecond values (5000, 1000) read by createLocationRequest when startLocationUpdates
     * finds no stored request; changing them later does not alter a request already built.
     */
    internal var mLocationInterval = DEFAULT_LOCATION_INTERVAL
    internal var mLocationFastInterval = DEFAULT_LOCATION_FATEST_INTERVAL
    internal var mLocationPriority = DEFAULT_LOCATION_PRIORITY

    internal var mLocationRequest: LocationRequest? = null

    /**
     * Set true only after requestLocationUpdates succeeds and false only after removal succeeds,
     * so it lags the actual calls.
     */
    internal var requestingLocationUpdate = false

    internal var isReady = false

    internal var mLocationManager: LocationManager

    /**
     * Seeded in init from LocationManager and kept current by LocationProviderChangedReceiver.
     */
    var isGpsEnabled: Boolean = false
    var isLocationEnabled: Boolean = false

    internal var mLocationProviderChangedReceiver: LocationProviderChangedReceiver? = null


    /**
     * tracker Errors.
     */
    enum class QSLocationManagerHuaweiError {
        denied,
        timeout,
        cannotRefreshLocation,
        cannotGeocodePlace
    }

    init {
        // The client must exist before getLastLocation uses it, and mLocationManager must be
        // assigned before init() queries providers.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mContext)

        getLastLocation()

        mLocationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        init()
    }

    fun removeEventListener(): Boolean {
        if (eventListener == null) return false

        eventListener = null

        return true
    }

    /**
     * Without fine-location permission nothing starts and onLocationTrackerReady is never called,
     * so the caller gets no readiness signal at all.
     */
    private fun getLastLocation() {
        val permissionFineLocation = Manifest.permission.ACCESS_FINE_LOCATION
        if (ContextCompat.checkSelfPermission(mContext, permissionFineLocation) == PackageManager.PERMISSION_GRANTED) {
            val locationResult = mFusedLocationProviderClient.lastLocation
            locationResult.addOnCompleteListener { task ->
                if (task != null) {
                    if (task.isSuccessful) {
                        mLocation = task.result
                        mCallback.onLocationTrackerReady(true)
                        // Builds the request from the current interval fields, which
                        // setCustomLocationParams can only affect if called before this completes.
                        this.createLocationRequest(mLocationInterval, mLocationFastInterval, mLocationPriority)

                        this.startLocationUpdates()
                    } else {
                        val message = task.exception.message
                        Log.e(TAG, "mLocation : $message")
                    }
                }
            }
        } else {
            Log.d(TAG, "-----permissionFineLocation NOT GRANTED----")
        }
    }

    /**
     * Observable.notifyObservers does nothing unless setChanged was called first, hence the pair.
     */
    override fun onLocationChanged(location: Location) {
        this.setChanged()
        this.notifyObservers(location)
    }

    /**
     * Only stores the values; they take effect at the next createLocationRequest, or at
     * startLocationUpdates when no request exists yet.
     */
    fun setCustomLocationParams(mLocationInterval: Int, mLocationFastInterval: Int, mLocationPriority: Int) {
        this.mLocationInterval = mLocationInterval
        this.mLocationFastInterval = mLocationFastInterval
        this.mLocationPriority = mLocationPriority
    }

    /**
     * Stops running updates first so the old request is not left active; removal completes
     * asynchronously, so the flag clears later.
     */
    fun createLocationRequest(interval: Int, fastestInterval: Int, priority: Int) {
        if (requestingLocationUpdate) {
            this.stopLocationUpdates()
        }
        mLocationRequest = LocationRequest()

        mLocationRequest?.setInterval(interval.toLong())
        mLocationRequest?.setFastestInterval(fastestInterval.toLong())
        mLocationRequest?.setPriority(priority)
    }

    fun startLocationUpdates() {
        // Builds a request lazily, so start() works even before getLastLocation has finished.
        if (mLocationRequest == null) this.createLocationRequest(mLocationInterval, mLocationFastInterval, mLocationPriority)
        this.startLocationUpdates(mLocationRequest)
    }

    fun startLocationUpdates(locationRequest: LocationRequest?) {
        // Both the initial start and any explicit start skip silently (just a log) without
        // fine-location permission.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Each start removes the stored callback before replacing it, so the one held in
            // this field is the only one registered.
            if (locationCallback != null) {
                mFusedLocationProviderClient.removeLocationUpdates(locationCallback)
            }
            locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    super.onLocationResult(locationResult)
                    // Observers receive the result's last Location, the same payload type as
                    // onLocationChanged.
                    setChanged()
                    notifyObservers(locationResult.lastLocation)
                }

                override fun onLocationAvailability(locationAvailability: LocationAvailability) {
                    super.onLocationAvailability(locationAvailability)
                }
            }
            // Passing the main Looper delivers callback results on the main thread.
            mFusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper()).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    requestingLocationUpdate = true
                    Log.d(TAG, "requestLocationUpdates success")
                } else {
                    val exception = task.exception
                    if (exception != null) {
                        val message = exception.message
                        Log.e(TAG, message ?: "requestLocationUpdates failed")
                    }
                }
            }
        } else {
            Log.d(TAG, "access coarse location  permission denied!")
        }
    }

    fun stopLocationUpdates() {
        // Removes the stored callback; requestingLocationUpdate stays true if removal fails.
        mFusedLocationProviderClient.removeLocationUpdates(locationCallback).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                requestingLocationUpdate = false
                Log.d(TAG, "removeLocationUpdates success")
            } else {
                val exception = task.exception
                if (exception != null) {
                    val message = exception.message
                    Log.e(TAG, message ?: "removeLocationUpdates failed")
                }
            }
        }
    }

    /**
     * Alias of stopLocationUpdates; the provider receiver stays registered.
     */
    fun pause() {
        this.stopLocationUpdates()
    }

    fun start() {
        this.startLocationUpdates()
    }

    fun start(locationRequest: LocationRequest) {
        this.startLocationUpdates(locationRequest)
    }

    // user defined accuracy
    fun start(type: Int) {
        if (type == REDUCED_LISTENER) {
            // Reduced mode: 5 * 60 * 1000 = 300000 ms interval, 10000 ms fastest, balanced power.
            // This request is not stored in mLocationRequest.
            val locationRequest = LocationRequest().setInterval(5 * 60 * 1000).setFastestInterval(10 * 1000).setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            this.startLocationUpdates(locationRequest)
        } else if (type == BEST_ACCURACY_LISTENER) {
            // Best mode reuses the 5000 ms and 1000 ms defaults with high accuracy, independent of
            // any custom parameters set.
            val locationRequest = LocationRequest().setInterval(DEFAULT_LOCATION_INTERVAL.toLong()).setFastestInterval(DEFAULT_LOCATION_FATEST_INTERVAL.toLong()).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            this.startLocationUpdates(locationRequest)
        } else {
            // Any other type reuses mLocationRequest, made from the interval fields when none is set yet.
            this.startLocationUpdates()
        }
    }

    /**
     * Registration goes straight to Observable.addObserver, so an observer already added is not
     * added twice.
     */
    override fun setObserver(observer: Observer) {
        this.addObserver(observer)
    }

    override fun removeObserver(observer: Observer) {
        this.deleteObserver(observer)
    }

    /**
     * Used by the provider receiver to push its flag map to the same observers that get locations.
     */
    override fun setObjectChanged(o: Any) {
        this.setChanged()
        this.notifyObservers(o)
    }

    private fun init() {
        // GPS alone sets isGpsEnabled; isLocationEnabled is true if either GPS or network is on.
        this.isGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // The provider receiver keeps these fields current when the providers change.
        this.isLocationEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)


        mLocationProviderChangedReceiver = LocationProviderChangedReceiver()
        val locationProviderChangedIntentFilter = IntentFilter()
        locationProviderChangedIntentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        // Registered with the constructor's context; stopTracking must run before that context is
        // destroyed, and unregistering twice throws IllegalArgumentException.
        mContext.registerReceiver(mLocationProviderChangedReceiver, locationProviderChangedIntentFilter)
    }

    /**
     * unregisters the location provider change receiver.
     */
    fun stopTracking() {
        mContext.unregisterReceiver(mLocationProviderChangedReceiver)
    }

    fun geocode(_location: Location, iCompletionHandler: ICompletionHandler<QSLocationPlace>) {
        // Place names come back in the France locale; the lookup blocks the calling thread, so
        // callers should avoid the main thread.
        val geocoder = Geocoder(mContext, Locale.FRANCE)
        try {
            // Asks for at most one address, so only the first match is ever mapped.
            val addressList = geocoder.getFromLocation(_location.latitude, _location.longitude, 1)
            if (addressList != null && addressList.size > 0) {
                val address = addressList[0]
                iCompletionHandler.onSuccess(getQSLocationPlaceFromAddress(address))
            } else {
                // Both a null and an empty list end here as notFound.
                iCompletionHandler.onError(QSTestError.notFound, "no address found", null)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // I/O failures, such as an unreachable geocoding service, map to unknownError with the
            // exception message.
            iCompletionHandler.onError(QSTestError.unknownError, e.message, null)
        }
    }

    /**
     * Copies six Address fields; any the geocoder left null stay null in the place.
     */
    private fun getQSLocationPlaceFromAddress(address: Address): QSLocationPlace {
        val place = QSLocationPlace()
        place.city = address.locality
        place.country = address.countryName
        place.countryCode = address.countryCode
        place.postalCode = address.postalCode
        place.state = address.adminArea
        place.county = address.subAdminArea

        return place
    }

    /**
     * trace an event into a listener.
     *
     * @param event information related to the event.
     */
    private fun traceEvent(event: String) {
        // Falls back to an error log, so events are dropped when no listener is set.
        if (eventListener != null) {
            eventListener!!.traceEvent(event)
        } else {
            Log.e(TAG, "cannot trace event because listener is null")
        }
    }


    /**
     * inner class use to receive location provider enabled changed.
     */
    inner class LocationProviderChangedReceiver : BroadcastReceiver() {
        /**
         * Snapshots from the last broadcast; the outer fields mirror them.
         */
        var isGpsEnabled: Boolean = false
        var isNetworkEnabled: Boolean = false

        /**
         * Each providers-changed broadcast re-reads both providers rather than trusting the intent
         * extras, so the flags match LocationManager at that moment.
         */
        override fun onReceive(context: Context, intent: Intent) {
            this.isGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            this.isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            this@QSLocationManagerHuawei.isGpsEnabled = this.isGpsEnabled
            isLocationEnabled = this.isGpsEnabled || this.isNetworkEnabled

            // Keys are the LocationManager provider name constants; e.g. GPS off and network on
            // publishes false for GPS and true for network, leaving isLocationEnabled true.
            val result = HashMap<String, Boolean>(2)
            result.put(LocationManager.GPS_PROVIDER, this.isGpsEnabled)
            result.put(LocationManager.NETWORK_PROVIDER, this.isNetworkEnabled)

            setObjectChanged(result)
        }
    }

    companion object {
        internal var TAG = "LocationTracker"


        /**
         * Mode values for start(type); any other integer falls back to the stored request.
         */
        val REDUCED_LISTENER = 1
        val BEST_ACCURACY_LISTENER = 2

        /**
         * Milliseconds, passed to setInterval and setFastestInterval after toLong.
         */
        val DEFAULT_LOCATION_INTERVAL = 5000 // 5 secondes
        val DEFAULT_LOCATION_FATEST_INTERVAL = 1000 * 1 // 1 seconde
        val DEFAULT_LOCATION_PRIORITY = LocationRequest.PRIORITY_HIGH_ACCURACY // 100

    }
}
