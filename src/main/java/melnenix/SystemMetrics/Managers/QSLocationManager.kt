/*
 * Wraps a Google Play services GoogleApiClient and the fused location provider to stream device
 * locations to java.util.Observable observers, and watches provider on/off broadcasts through an
 * inner BroadcastReceiver. The constructor builds the client, starts connecting it and registers
 * the receiver. When onConnected fires with fine-location permission granted, it reports readiness
 * to the LocationTrackerCallback, builds a LocationRequest from the stored interval and priority
 * fields, and starts updates. Observers receive two kinds of argument through the same notify
 * path: a Location from onLocationChanged and a HashMap of provider states from the receiver, so
 * they must check the type. The start and pause methods switch updates on and off, stopTracking
 * unregisters the receiver, and geocode turns a Location into a QSLocationPlace on the calling
 * thread.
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
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

import java.io.IOException
import java.util.HashMap
import java.util.Locale
import java.util.Observable
import java.util.Observer

import qosi.fr.melnenix.R

import melnenix.SystemMetrics.Interfaces.IObservableProtocole
import melnenix.SystemMetrics.Interfaces.LocationTrackerCallback
import melnenix.SystemMetrics.QSSystemMetricsManager
import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Interfaces.IQSEventListener
import melnenix.TestModule.Model.Exceptions.QSTestError
import melnenix.TestModule.Model.QSLocationPlace

/*
 * Tracks the device location through the fused location provider and notifies observers of location and provider changes
 */
class QSLocationManager(mContext: Context, mCallback: LocationTrackerCallback) : Observable(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, IObservableProtocole {
    var mCallback: LocationTrackerCallback
    internal var mContext: Context
    internal var mLocationInterval: Int = 0
    internal var mLocationFastInterval: Int = 0
    internal var mLocationPriority: Int = 0
    var eventListener: IQSEventListener? = null

    var googleApiClient: GoogleApiClient? = null
        internal set
    /**
     * Holds only the last known location fetched in onConnected; onLocationChanged forwards new
     * fixes to observers without updating this field.
     */
    internal var mLocation: Location? = null
    internal var mLocationRequest: LocationRequest? = null
    /**
     * True once updates are registered with the fused provider; createLocationRequest reads it to
     * remove the old registration before replacing the request.
     */
    internal var requestingLocationUpdate: Boolean = false
    internal var isReady: Boolean = false
    /**
     * Assigned in the constructor before init() runs, because init() and the receiver query
     * provider state through it.
     */
    internal lateinit var mLocationManager: LocationManager
    var isGpsEnabled: Boolean = false
    var isLocationEnabled: Boolean = false
    internal var mLocationProviderChangedReceiver: LocationProviderChangedReceiver? = null


    companion object {
        /**
         * Codes accepted by start(Int); the interval values below are in milliseconds.
         */
        val REDUCED_LISTENER = 1
        val BEST_ACCURACY_LISTENER = 2
        val DEFAULT_LOCATION_INTERVAL = 5000
        val DEFAULT_LOCATION_FATEST_INTERVAL = 1000
        val DEFAULT_LOCATION_PRIORITY = LocationRequest.PRIORITY_HIGH_ACCURACY

        internal var TAG = "LocationTracker"
    }

    init {
        this.mCallback = mCallback
        this.mContext = mContext
        mLocationInterval = DEFAULT_LOCATION_INTERVAL
        mLocationFastInterval = DEFAULT_LOCATION_FATEST_INTERVAL
        mLocationPriority = DEFAULT_LOCATION_PRIORITY
        // The client must exist before connecting, since connectGoogleApiClient dereferences it
        // with !!; connect returns at once and onConnected or onConnectionFailed arrives later.
        buildGoogleApiClient()
        connectGoogleApiClient()
        mLocationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Runs after mLocationManager is set and registers the provider-change receiver, which
        // must later be released with stopTracking.
        init()
    }

    /**
     * Returns true only when a listener was present and has now been cleared.
     */
    fun removeEventListener(): Boolean {
        if (eventListener != null) {
            eventListener = null
            return true
        }
        return false
    }

    enum class QSLocationManagerError {
        denied,
        timeout,
        cannotRefreshLocation,
        cannotGeocodePlace
    }


    override fun onConnected(bundle: Bundle?) {
        val permissionFineLocation = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
        Log.v(TAG, "-- GoogleApiClient is connected --")
        if (permissionFineLocation == PackageManager.PERMISSION_GRANTED) {
            mLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient)
            mCallback.onLocationTrackerReady(true)
            // The request is built from the interval fields as they stand at connection time, so
            // setCustomLocationParams affects this first request only if it is called before the
            // connection completes.
            createLocationRequest(mLocationInterval, mLocationFastInterval, mLocationPriority)
            startLocationUpdates()
        } else {
            // Without permission the callback is not told anything and no updates start;
            // startLocationUpdates checks the permission again on each call.
            Log.d(TAG, "-----permissionFineLocation NOT GRANTED----")
        }
    }

    override fun onConnectionSuspended(i: Int) {
        // Reconnecting leads back to onConnected, which rebuilds the request from the current
        // fields and restarts updates.
        connectGoogleApiClient()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        mCallback.onLocationTrackerReady(false)
    }

    override fun onLocationChanged(location: Location?) {
        if (location != null) {
            // Observable skips notification unless setChanged was called first.
            setChanged()
            notifyObservers(location)
        }
    }

    /**
     * Only stores the values; they take effect the next time createLocationRequest runs with these
     * fields, as in onConnected or when startLocationUpdates finds no request.
     */
    fun setCustomLocationParams(_interval: Int, _fastInterval: Int, _priority: Int) {
        mLocationInterval = _interval
        mLocationFastInterval = _fastInterval
        mLocationPriority = _priority
    }

    private fun buildGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build()
        }
    }


    fun connectGoogleApiClient() {
        googleApiClient!!.connect()
    }

    fun disconnectGoogleApiClient() {
        googleApiClient!!.disconnect()
    }

    fun createLocationRequest(_interval: Int, _fatestInterval: Int, _priority: Int) {
        // Removes the registration made with the previous request; updates are not restarted here,
        // so callers such as onConnected call startLocationUpdates afterwards.
        if (requestingLocationUpdate) {
            stopLocationUpdates()
        }
        mLocationRequest = LocationRequest()
        mLocationRequest!!.setInterval(_interval.toLong())
        if (mLocationRequest != null)
            mLocationRequest!!.setFastestInterval(_fatestInterval.toLong())
        if (mLocationRequest != null)
            mLocationRequest!!.setPriority(_priority)
    }

    /*--- function to request user location updates--- */
    @JvmOverloads
    fun startLocationUpdates(_locationRequest: LocationRequest? = mLocationRequest) {
        if (googleApiClient != null) {
            if (googleApiClient!!.isConnected) {
                val hasFineLocationPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                if (hasFineLocationPermission) {
                    // Request precedence is the argument, then the stored request, then one built
                    // from the stored fields. A request passed in is used for this registration
                    // only and is not saved in mLocationRequest.
                    val request = _locationRequest ?: mLocationRequest ?: run {
                        createLocationRequest(mLocationInterval, mLocationFastInterval, mLocationPriority)
                        mLocationRequest
                    }
                    // Passing the main looper means onLocationChanged and the observer
                    // notification run on the main thread.
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, this, Looper.getMainLooper())
                    requestingLocationUpdate = true
                } else {
                    Log.d(TAG, "access coarse location  permission denied!")
                }
            } else {
                Log.d(TAG, "mGoogleApiClient not connected yet")
            }
        }
    }

    /*- function to stop user location updates--- */
    fun stopLocationUpdates() {
        if (googleApiClient != null) {
            if (googleApiClient!!.isConnected) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this)
            }
            // The flag is cleared even when the client is disconnected and nothing was removed.
            requestingLocationUpdate = false
        }
    }

    // API ---- pause or resume user location
    fun pause() {
        stopLocationUpdates()
    }

    fun start() {
        startLocationUpdates()
    }

    fun start(locationRequest: LocationRequest) {
        startLocationUpdates(locationRequest)
    }

    fun start(_listenerType: Int) {
        // REDUCED_LISTENER asks for a fix about every 300000 ms (5 minutes), accepting them as
        // often as every 10000 ms, at balanced power. BEST_ACCURACY_LISTENER uses the 5000/1000 ms
        // defaults at high accuracy. Any other code, e.g. 3, falls back to the stored request.
        if (_listenerType == REDUCED_LISTENER) {
            val mLocationRequest = LocationRequest()
                    .setInterval(300000).setFastestInterval(10000)
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            startLocationUpdates(mLocationRequest)
        } else if (_listenerType == BEST_ACCURACY_LISTENER) {
            val mLocationRequest = LocationRequest().setInterval(DEFAULT_LOCATION_INTERVAL.toLong())
                    .setFastestInterval(DEFAULT_LOCATION_FATEST_INTERVAL.toLong()).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            startLocationUpdates(mLocationRequest)
        } else
            startLocationUpdates()
    }

    /// IOBSERVABLE PROTOCOL METHODS
    override fun setObserver(observer: Observer) {
        addObserver(observer)
    }

    override fun removeObserver(observer: Observer) {
        deleteObserver(observer)
    }

    /**
     * Also used by the provider receiver to publish its map, so observers see provider changes
     * through the same notifyObservers path as locations.
     */
    override fun setObjectChanged(object_changed: Any) {
        setChanged()
        notifyObservers(object_changed)

    }

    inner class LocationProviderChangedReceiver : BroadcastReceiver() {
        var isGpsEnabled: Boolean = false
        var isNetworkEnabled: Boolean = false
        override fun onReceive(context: Context, intent: Intent) {
            // Reads the GPS state previously recorded by the QSSystemMetricsManager singleton,
            // before this broadcast's values are published.
            val qsgpsData = QSSystemMetricsManager.getInstance().qsgpsData
            var isGpsLastValue: Boolean? = null
            isGpsLastValue = qsgpsData?.isGpsEnabled

            isGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            // The receiver's own isGpsEnabled shadows the outer property, so the outer one is
            // written through the qualified this.
            this@QSLocationManager.isGpsEnabled = isGpsEnabled
            isLocationEnabled = isGpsEnabled || isNetworkEnabled
            val map = HashMap<String, Boolean>(2)
            map.put(LocationManager.GPS_PROVIDER, isGpsEnabled)
            map.put(LocationManager.NETWORK_PROVIDER, isNetworkEnabled)
            // Observers get a map keyed by LocationManager.GPS_PROVIDER and NETWORK_PROVIDER; for
            // example, GPS off and network on gives false and true, and isLocationEnabled stays
            // true.
            setObjectChanged(map)
            // Warn only when the GPS provider has just been turned off
            if (!isGpsEnabled && isGpsLastValue != isGpsEnabled) {
                // If qsgpsData is null the previous value is null, which differs from false, so
                // the warning also shows whenever GPS is off and no earlier state is recorded.
                Toast.makeText(mContext, mContext.getString(R.string.warning_problem_gps_provider_message), Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun init() {
        isGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // Seeds the flags from the current provider state, since the receiver only updates them
        // when a PROVIDERS_CHANGED broadcast arrives.
        isLocationEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        mLocationProviderChangedReceiver = LocationProviderChangedReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        mContext.registerReceiver(mLocationProviderChangedReceiver, intentFilter)
    }

    fun stopTracking() {
        // Only unregisters the receiver; location updates and the client connection stay as they
        // are, so pause and disconnectGoogleApiClient are separate steps. Unregistering the same
        // receiver twice makes the platform throw IllegalArgumentException.
        mContext.unregisterReceiver(mLocationProviderChangedReceiver)
    }

    fun geocode(_location: Location, iCompletionHandler: ICompletionHandler<QSLocationPlace>) {
        // The lookup blocks the calling thread, and the completion handler is invoked on that
        // thread before geocode returns; the French locale sets the language of the returned
        // address names.
        val geocoder = Geocoder(mContext, Locale.FRANCE)
        var addresses: List<Address>? = null
        try {
            // Only the first result is requested and used. Out-of-range coordinates make
            // getFromLocation throw IllegalArgumentException, which is not caught here.
            addresses = geocoder.getFromLocation(_location.latitude, _location.longitude, 1)

            if (addresses != null && addresses!!.size > 0) {
                val address = addresses!![0]
                iCompletionHandler.onSuccess(getQSLocationPlaceFromAddress(address))
            } else {
                iCompletionHandler.onError(QSTestError.notFound, "no address found", null)
            }

        } catch (e: IOException) {
            e.printStackTrace()
            // Network or other I/O failures are reported as unknownError with the exception
            // message.
            iCompletionHandler.onError(QSTestError.unknownError, e.message, null)
        }

    }

    /**
     * Each copied Address field may be null when the geocoder has no value for it.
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
     * Forwards to eventListener when one is set; otherwise it only logs an error and the event is
     * dropped.
     */
    private fun traceEvent(event: String) {
        if (eventListener != null) {
            eventListener!!.traceEvent(event)
        } else
            Log.e(TAG, "cannot trace event because listener is null")
    }
}
