package melnenix

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.util.Log
import java.net.MalformedURLException
import java.net.URL
import java.util.Date
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import kotlin.jvm.JvmStatic
import okhttp3.OkHttpClient
import melnenix.Collector.QSDataCollector
import melnenix.Database.room.QSDatabaseHelper
import melnenix.Database.room.Entities.QSIncidentTicket
import melnenix.Database.room.Entities.QSScenario
import melnenix.Database.room.Entities.QSServer
import melnenix.SystemMetrics.Job.QSDeviceData
import melnenix.Monitoring.IQSMonitoringStatusListener
import melnenix.Monitoring.QSMonitoringAggregatedLog
import melnenix.Monitoring.QSMonitoringEngine
import melnenix.Monitoring.QSMonitoringLogType
import melnenix.Monitoring.QSMonitoringManager
import melnenix.Monitoring.QSMonitoringProEngine
import melnenix.Monitoring.QSMonitoringSessionDuration
import melnenix.Monitoring.QSMonitoringStatistics
import melnenix.Receivers.AlarmReceiverForStandAloneMonitoring
import melnenix.SystemMetrics.QSSystemMetricsManager
import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Interfaces.IIntentInterceptor
import melnenix.TestModule.Model.QSIPGeoloc
import melnenix.TestModule.Model.QSLaunchMode
import melnenix.TestModule.Model.QSServerChoicePolicy
import melnenix.TestModule.Model.Exceptions.QSApiException
import melnenix.TestModule.Model.Exceptions.QSGenericError
import melnenix.TestModule.Model.Exceptions.QSGenericException
import melnenix.TestModule.Model.Exceptions.QSTestError
import melnenix.Utils.MyUtils
import melnenix.Utils.QSEnvironment
import melnenix.Webservices.AccessToken
import melnenix.Webservices.QSApiError
import melnenix.Webservices.QSBackendAPIAuth
import melnenix.Webservices.QSScoreApi
import melnenix.Webservices.QSTeam
import melnenix.Webservices.QSTestConfiguration
import melnenix.Webservices.QSTestServer
import melnenix.Webservices.ServiceGenerator
import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.APIServices.QSAppUserApiService
import melnenix.Webservices.APIServices.QSAuthenticationApiService
import melnenix.Webservices.APIServices.QSIPGeolocApiService
import melnenix.Webservices.APIServices.QSScoreApiService
import melnenix.Webservices.APIServices.QSTeamApiService
import melnenix.Webservices.APIServices.QSTermsApiService
import melnenix.Webservices.ApiResponse.ApiResponseDeserialiser
import melnenix.Webservices.ApiResponse.IPGeolocApiResponseDeserialiser
import melnenix.Webservices.Managers.ManagerSupport
import melnenix.Webservices.Managers.QSScenarioManager
import melnenix.Webservices.Managers.QSServerManager

/**
 * All state lives in the companion, and most setters persist it to preferences so that init can
 * restore it after a process restart.
 */
class QOSI {

    companion object {
        // private constants
        internal val TOKEN_KEY = "token"
        internal val IS_APP_AUTHENTICATED_KEY = "is_app_authenticated"
        internal val TAG = "qosi"
        @JvmStatic
        internal var SERVER_CHOICE_POLICY: String = "server_choice_policy"
        /**
         * Set at class load. firstServerListCheck forces the first check whatever this holds.
         */
        private var lastServerlistCheckMillis : Long = System.currentTimeMillis()
        private var firstServerListCheck : Boolean = true
        // preferences keys
        const val APP_USER_FIRST_NAME_KEY = "first_name"
        const val APP_USER_LAST_NAME_KEY = "last_name"
        const val APP_USER_EMAIL_KEY = "email"
        const val APP_USER_SOCIAL_ID = "social_id"

        @JvmStatic
        var isReady: Boolean = false

        /**
         * True when AccessToken holds a token for applicationContext.
         */
        @JvmStatic
        val isServerConnected: Boolean
            get() = AccessToken.hasToken(applicationContext)

        @JvmStatic
        var applicationContext: Context? = null
            set(value) {
                field = value
                // the managers open the database with it
                ManagerSupport.applicationContext = value
            }
        @JvmStatic
        var qosiPreferenceName: String = "fr.qosi.framework.preferences"
        @JvmStatic
        val qosiPreferenceNameLegacy : String = "fr.qosi.framework.preferences"
        @JvmStatic
        val LOGIN_PREFERENCE : String = "login_preference"

        private val pref: SharedPreferences? = null
        private val editor: SharedPreferences.Editor? = null

        // current incident ticket
        private var currentIncidentTicketToEmail: QSIncidentTicket? = null
        private var currentIncidentTicketId: Int? = null
        private var currentIncidentTicketDistantId: Int? = null
        private var idCyleLinkedWithIncidentTicket: Int? = null
        private var isCycleLinkedWithLastIncidentTicket: Boolean = false

        // current status of monitoring stand-alone
        private var isMonitoringStarting: Boolean = false
        internal var isMonitoring: Boolean = false
        private var isMonitoringExpired: Boolean = false
        private var isLastMonitoringSessionAvailable: Boolean = false

        private var isScenarioRunning: Boolean = false

        /**
         * A basic setter to configure Qosi using the QSEnvironment class.
         * @param environment production or sandbox
         */
        // EnvironmentMode
        @JvmStatic
        var environment: QSEnvironment = QSEnvironment.production
            set(value) {
                field = value
                ServiceGenerator.environment = value
                MyUtils.savePreference(applicationContext, "environment", field)
            }

        @JvmStatic
        var appVersionName: String = ""

        // monitoring launch options (live watch / background / etc...)
        @JvmStatic
        var isFromAutolaunch: Boolean = false
            internal set
        @JvmStatic
        internal var autolaunchOptions: HashMap<*, *>? = null

        @JvmStatic
        var monitoringStatusListener: IQSMonitoringStatusListener? = null

        // webservices api endpoint
        // (kept by ServiceGenerator, which builds the services with it)
        @JvmStatic
        var customApiBaseUrl: String?
            get() = ServiceGenerator.customApiBaseUrl
            set(value) { ServiceGenerator.customApiBaseUrl = value }


        // QOSI default global configuration
        const val DEFAULT_TEST_UPDATE_RATE = 100 // report backs every 100ms by default
        const val DEFAULT_TRACE_RATE = 1000 // traces every 1000ms by default
        const val DEFAULT_YOUTUBE_QUALITY = 18 // youtube quality 18 by default

        @JvmStatic
        var defaultTestServer: QSTestServer? = null

        // default test server
        init {
            // Built at class load so a default server exists before init. init builds it again
            // and, unlike here, fails on a bad URL.
            try {
                defaultTestServer = QSTestServer(0, URL("https://speed-server.example"))
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

        }

        // current global configuration of the beast
        @JvmStatic
        var configuration: QSTestConfiguration? = null


        private var osVersion: String? = null

        private var deviceUserAgent: String? = null

        // stuff needed for webservices
        @JvmStatic
        var authToken: String? = null
            private set

        @JvmStatic
        var isProApp: Boolean = false
        get() {
            return field
        }
        set(proApp) {
            field = proApp
            MyUtils.savePreference(QOSI.applicationContext, "isProApp", proApp)
        }

        @JvmStatic
        var applicationSecret: String = ""
            private set
        @JvmStatic
        var applicationKey: String = ""
            private set

        // OkHttp HttpClient shared between all webservice calls in the frmawork
        @JvmStatic
        var sharedHttpClient: OkHttpClient?
            get() = ServiceGenerator.sharedHttpClient
            set(value) { ServiceGenerator.sharedHttpClient = value }



        const val DEFAULT_WEB_SCREENSHOT_QUALITY = 80

        const val WEB_SCREENSHOT_RANDOM_RATE = 10

        const val SCREENSHOT_MAX_HEIGHT_PIXEL = 1080

        const val RECORDED_SCREENSHOTS_DIR = "/_QOSI_Screenshots/"

        const val PIPE = "|"
        const val NOT_AVAILABLE_STRING_VALUE = "NA"
        /**
         * Sentinel for an int with no stored value, used when restoring the incident ticket id.
         */
        const val NO_VALUE_INT = -1000

        const val VERSION_2 = "1.0"


        /**
         * -1 means no local monitoring session.
         */
        internal var monitoringSessionId: Long = -1

        /**
         * -1 means no server-side monitoring session.
         */
        private var standAloneDistantMonitoringSessionId: Long = -1



        /**
         * Read from the default locale when the class loads. Later locale changes are not picked
         * up unless this is reassigned.
         */
        var currentCountry: String? = Locale.getDefault().country

        private const val DEFAULT_COUNTRY = "FR"

        const val FRAMEWORK_VERION_NAME = "0.13.104"

        const val BACKGROUND_MODE_KEY = "background_mode"
        const val BACKGROUND_TEST_SHOULD_LAUNCHSERVICE_KEY = "background_test_should_launch_service"
        const val BACKGROUND_TEST_SHOULD_STOPSERVICE_KEY = "background_test_should_stop_service"
        const val BACKGROUND_TEST_ENDING_TIME_KEY = "background_test_ending_time"
        const val BACKGROUND_TEST_NOTIF_ID = 1339
        const val BACKGROUND_TEST_SESSION_DURATION_KEY = "background_test_session_duration"
        const val BACKGROUND_TEST_EXACT_TIME_FOR_TEST_KEY = "exactTimeForTest"
        const val BACKGROUND_TEST_REPEATING_INTERVAL_KEY = "repeatingInterval"

        // constants for intent
        const val ACTION_LISTEN_CALL_STATE = "fr.qosi.framework.listen_call_state"
        const val ACTION_LISTEN_END_OF_CALL = "fr.qosi.framework.listen_end_of_call"
        const val ACTION_LAUNCH_ACTIVIY = "fr.qosi.framework.LAUNCH"

        //Constants related with the notification launch start activity from sonde
        const val CHANNEL_ID = "auto_launch_notif_channel_id"
        const val ACTION_LAUNCH_ACTIVIY_FROM_SONDE = "fr.qosi.framework.LAUNCH_FROM_SONDE"
        const val CHANNEL_NAME = "auto_launch_notif_channel_name"
        const val CHANNEL_DESCRIPTION = "auto_launch_notif_channel_description"


        // directory pour les fichiers d b et d upload
        const val DOWNLOADED_FILES_DIRECTORY = "extra_ul_files/"
        const val DOWNLOADED_FILES_DIR = "/_QOSI_tmp_dl/"
        const val EMBEDDED_FILES_DIRECTORY = "embedded_files/"
        const val EXTENSION_DEFAULT_NAME = ".file"


        // No drawable empty
        const val EMPTY_DRAWABLE_ID = -1

        internal val DEFAULT_TEST_SERVER_URL = "https://speed-server.example"

        // MONITORING CONSTANTS FOR STAND-ALONE MODE (ALARM MANAGER)
        internal val MONITORING_REQUEST_CODE = 101
        internal val MONITORING_FREQUENCY_DEFAULT: Long = 15 * 60 // 15 * 60 seconds ie 15 minutes
        internal val MONITORING_BATCH_SIZE_DEFAULT: Long = 3 // monitoring loops before synchronizing monitoring data
        private var monitoringRefreshTime: Long = MONITORING_FREQUENCY_DEFAULT
        @JvmStatic
        var monitoringBatchSize: Long = MONITORING_BATCH_SIZE_DEFAULT

        @JvmStatic
        var monitoringProSessionId: Long = -1
        @JvmStatic
        var distantMonitoringProSessionId: Long = -1

        private var shouldForceAuthentication = true

        @JvmStatic
        var monitoringEndTimestamp: Long = -1
            private set
        private var monitoringStartTimeStamp: Long = -1


        // value given to the id_qs_cycle field of a ticket once it is linked with a cycle
        private val INCIDENT_TICKET_LINKED_WITH_CYCLE_FLAG = -1

        const val SCREENSHOT_QUALITY = 100

        private var INTERVALL_BETWEEN_SERVERLIST_CHECK: Long = 3600 * 1000L // one hour

        @JvmStatic
        fun isMonitoringStarting(): Boolean {
            return isMonitoringStarting
        }

        @JvmStatic
        fun isMonitoringExpired(): Boolean {
            val monitoringEndTimestamp = monitoringEndTimestamp
            // Timestamps here are seconds since the epoch, and -1 means no end date. Because &&
            // binds tighter than ||, this reads as (end reached and end set) or not monitoring.
            // Example: end 4600 and now 4600 give 0 <= 0, so expired. With end -1 the result
            // depends only on isMonitoring().
            return monitoringEndTimestamp - Date().time / 1000 <= 0 && monitoringEndTimestamp > 0 || !isMonitoring()
        }

        @JvmStatic
        internal var isShouldForceAuthentication : Boolean
            set(shouldForceAuthentication) {
                QOSI.shouldForceAuthentication = shouldForceAuthentication
                MyUtils.savePreference(applicationContext, "shouldForceAuthentication", shouldForceAuthentication)
            }
        get() {
            return shouldForceAuthentication
        }

        @JvmField
        internal var isMonitoringProFlag: Boolean = false

        @JvmStatic
        var isMonitoringPro: Boolean = false

        /**
         * Get the number of test session currently stored in the database of Beast.
         *
         * @return number of session in the database
         */
        @JvmStatic
        val historyDatabaseSize: Int
            get() {
                // Only valid after init; applicationContext!! throws before it.
                return QSDataCollector.getHistoryDatabaseSize(applicationContext!!)
            }

        /**
         * Get the number of session currently queued for upload in the database of Beast. This
         * field is denoting how many session are still not sent to QoSi backend.
         *
         * @return number of session waiting for upload
         */
        @JvmStatic
        val sizeOfDataToSend: Int
            get() {
                // Only valid after init; applicationContext!! throws before it.
                return QSDataCollector.getNumberOfDataToSend(applicationContext!!)
            }

        @JvmStatic
        fun setMonitoringEndTimeStamp(monitoringEndTimestamp: Long) {
            this.monitoringEndTimestamp = monitoringEndTimestamp
            MyUtils.savePreference(applicationContext, "QOSI_monitoringEndTimestamp", monitoringEndTimestamp)
        }

        @JvmStatic
        fun getMonitoringStartTimeStamp(): Long {
            return monitoringStartTimeStamp
        }

        @JvmStatic
        fun setMonitoringStartTimeStamp(monitoringStartTimeStamp: Long) {
            this.monitoringStartTimeStamp = monitoringStartTimeStamp
            MyUtils.savePreference(applicationContext, "QOSI_monitoringStartTimestamp", monitoringStartTimeStamp)
        }

        @JvmStatic
        internal fun setIsMonitoringExpired(isMonitoringExpired: Boolean) {
            this.isMonitoringExpired = isMonitoringExpired
            MyUtils.savePreference(applicationContext, "QOSI_IsMonitoringExpired", isMonitoringExpired)
        }

        @JvmStatic
        fun isLastMonitoringSessionAvailable(): Boolean {
            return isLastMonitoringSessionAvailable
        }

        @JvmStatic
        fun setIsLastMonitoringSessionAvailable(isLastMonitoringSessionAvailable: Boolean) {
            this.isLastMonitoringSessionAvailable = isLastMonitoringSessionAvailable
            MyUtils.savePreference(
                applicationContext,
                "QOSI_LastMonitoringSessionIsAvailable",
                isLastMonitoringSessionAvailable
            )
            // The listener's onLastSessionDestroyed is called when the value becomes false.
            if (!isLastMonitoringSessionAvailable && monitoringStatusListener != null)
                monitoringStatusListener!!.onLastSessionDestroyed()
        }

        @JvmStatic
        fun getMonitoringRefreshTime(): Long? {
            return monitoringRefreshTime
        }

        @JvmStatic
        fun setMonitoringRefreshTime(monitoringRefreshTime: Long?) {
            // A null refresh time falls back to MONITORING_FREQUENCY_DEFAULT, 900 seconds.
            this.monitoringRefreshTime = monitoringRefreshTime ?: MONITORING_FREQUENCY_DEFAULT
            MyUtils.savePreference(applicationContext, "QOSI_monitoringRefreshTime", monitoringRefreshTime)
        }

        @JvmStatic
        fun isMonitoring(): Boolean {
            return isMonitoring
        }

        @JvmStatic
        fun setIsMonitoring(isMonitoring: Boolean) {
            this.isMonitoring = isMonitoring
            // Recording the actual state ends the starting phase.
            isMonitoringStarting = false
            MyUtils.savePreference(applicationContext, "isMonitoring", isMonitoring)
            if (monitoringStatusListener != null) {
                if (isMonitoring)
                    monitoringStatusListener!!.onMonitoringStarted()
                else
                    monitoringStatusListener!!.onMonitoringStopped()
            }
        }
        @JvmStatic
        fun setIsMonitoringStarting(isMonitoringStarting: Boolean) {
            this.isMonitoringStarting = isMonitoringStarting
            MyUtils.savePreference(applicationContext, "isMonitoringStarting", isMonitoringStarting)
        }

        @JvmStatic
        fun getMonitoringSessionId(): Long {
            return monitoringSessionId
        }

        @JvmStatic
        fun setMonitoringSessionId(monitoringSessionId: Long) {
            this.monitoringSessionId = monitoringSessionId
            MyUtils.savePreference(applicationContext, "monitoringSessionId", monitoringSessionId)
        }

        @JvmStatic
        fun setMonitoringDuration(sessionDuration: QSMonitoringSessionDuration) {
            QOSI.monitoringSessionId = QOSI.monitoringSessionId
            MyUtils.savePreference(applicationContext, "monitoringSessionId", QOSI.monitoringSessionId)
        }

        @JvmStatic
        fun getStandAloneDistantMonitoringSessionId(): Long {
            return standAloneDistantMonitoringSessionId
        }

        @JvmStatic
        internal fun setStandAloneDistantMonitoringSessionId(standAloneDistantMonitoringSessionId: Long) {
            this.standAloneDistantMonitoringSessionId = standAloneDistantMonitoringSessionId
            MyUtils.savePreference(applicationContext, "standAloneDistantMonitoringSessionId", standAloneDistantMonitoringSessionId)
        }

        private var isConnectedToPortal: Boolean = false

        private var isConnectedToApp: Boolean = false

        @JvmStatic
        fun isConnectedToPortal(): Boolean {
            return isConnectedToPortal
        }

        @JvmStatic
        internal fun setIsConnectedToPortal(isConnectedToPortal: Boolean) {
            this.isConnectedToPortal = isConnectedToPortal
            MyUtils.savePreference(applicationContext, "isConnectedToPortal", isConnectedToPortal)
        }

        @JvmStatic
        fun isConnectedToApp(): Boolean {
            return isConnectedToApp
        }

        @JvmStatic
        internal fun setIsConnectedToApp(isConnectedToApp: Boolean) {
            this.isConnectedToApp = isConnectedToApp
            MyUtils.savePreference(applicationContext, "isConnectedToApp", isConnectedToApp)
        }

        @JvmStatic
        fun getOsVersion(): String? {
            return osVersion
        }

        @JvmStatic
        internal fun setOsVersion(osVersion: String?) {
            this.osVersion = osVersion
            MyUtils.savePreference(applicationContext, "osVersion", osVersion)
        }

        @JvmStatic
        internal fun setAuthToken(context: Context, _authToken: String?) {
            authToken = _authToken
            MyUtils.savePreference(context, "authToken", authToken)
        }
        @JvmStatic
        internal fun setApplicationSecret(_context: Context, applicationSecret: String) {
            this.applicationSecret = applicationSecret
            MyUtils.savePreference(_context, "qosi_app_secret", applicationSecret)
        }

        @JvmStatic
        internal fun setApplicationKey(_context: Context, applicationKey: String) {
            this.applicationKey = applicationKey
            MyUtils.savePreference(_context, "qosi_app_key", applicationKey)
        }

        @JvmStatic
        fun setDeviceUserAgent(deviceUserAgent: String) {
            // The new agent is stored and persisted only when it differs from the held one, so
            // repeated calls with the same value do not rewrite the preference.
            if (this.deviceUserAgent != deviceUserAgent) {
                this.deviceUserAgent = deviceUserAgent
                MyUtils.savePreference(applicationContext, "deviceUserAgent", deviceUserAgent)
            }
        }

        @JvmStatic
        fun getDeviceUserAgent(): String? {
            return deviceUserAgent
        }

        /** The engine monitoring the running scenario, when it has monitoringEnabled (QSScenarioRunner). */
        internal var monitoringProEngine: QSMonitoringProEngine? = null

        /** Stops the monitoring alongside the running scenario, and sends its session and logs. */
        fun stopMonitoringPro() {
            val engine = monitoringProEngine ?: return
            monitoringProEngine = null
            isMonitoringPro = false
            engine.stop()
            engine.sendAll(distantMonitoringProSessionId > 0)
        }

        @JvmStatic
        @Throws(QSGenericException::class)
        fun authenticate(_context: Context?, apiKey: String, secret: String, iCompletionHandler: IApiCompletionHandler<String>): Boolean {
            if (!isReady) {
                iCompletionHandler.onError(
                    QSApiError.initialisationFailed,
                    "QOSI framework has not been initialized. use QOSI.init() first",
                    null
                )
                return false
            }
            // A null or non-Application context is thrown as QSGenericException rather than
            // reported through the handler.
            if (_context == null) {
                throw QSGenericException(
                    QSGenericError.unknownValue,
                    "error while creating instance : Context is null "
                )
            }
            if (_context !is Application) {
                throw QSGenericException(
                    QSGenericError.wrongContext,
                    "You must use an Application Context instead of $_context"
                )
            }
            // The key and secret are persisted and installed as the shared authenticator before
            // any service is created, because every service below is built with
            // ServiceGenerator.authenticator.
            setApplicationKey(_context, apiKey)
            setApplicationSecret(_context, secret)
            ServiceGenerator.authenticator = QSBackendAPIAuth(apiKey, secret, _context)

            // applicationContext and osVersion are assigned only by init, so both are non-null
            // only after init has run.
            val context = QOSI.applicationContext!!
            val deviceData = QSSystemMetricsManager.getInstance(context).qsDeviceData

            // reuse the stored token when the OS version is unchanged and no re-authentication is forced
            if (deviceData!!.buildOSVERSION.matches(osVersion!!.toRegex()) && AccessToken.getAccessToken(
                    _context
                ) != null && !isShouldForceAuthentication
            ) {
                Log.d("QOSI", "token already exists")
                // Refreshes the server list on the first check of the process, or once more than
                // INTERVALL_BETWEEN_SERVERLIST_CHECK has passed. Example: last check at 0 ms and
                // now at 3 600 001 ms give 1 > 0, so it refreshes. At exactly 3 600 000 ms the
                // difference is 0 and the stored token is returned instead.
                if(firstServerListCheck  || System.currentTimeMillis() - lastServerlistCheckMillis - INTERVALL_BETWEEN_SERVERLIST_CHECK > 0){
                    Log.d("QOSI", "get server list for first connection or after one hour")
                    // The check time is recorded before the asynchronous request, so a failed
                    // refresh still counts as a check until the hour elapses. These two fields are
                    // shared with processServerRequest, so a check from either path restarts the
                    // window for both.
                    firstServerListCheck = false
                    lastServerlistCheckMillis = System.currentTimeMillis()
                    // Falls back to DEFAULT_COUNTRY only when currentCountry is null.
                    refreshServerList(
                        if (currentCountry != null) currentCountry!! else DEFAULT_COUNTRY,
                        authenticateServerListCallback(iCompletionHandler, _context),
                        applicationContext
                    )
                }else{
                    // Within the hour the stored token goes straight to the handler, without any
                    // request.
                    iCompletionHandler.onSuccess(AccessToken.getAccessToken(_context))
                }
            } else {
                val apiService = ServiceGenerator.createService(
                    QSAuthenticationApiService::class.java,
                    "authenticate",
                    ServiceGenerator.authenticator,
                    ApiResponseDeserialiser::class.java
                )


                // A QSGenericError in place of the device id means the identifier could not be
                // read. The call aborts with that error before any request is built.
                if(deviceData.getTelephonyManagerDeviceId() is QSGenericError){
                    throw QSGenericException((deviceData.getTelephonyManagerDeviceId() as QSGenericError), "unable to determine uuid")
                }

                val call = apiService.authenticate(deviceData.telephonyManagerDeviceId.toString(),
                    "ANDROID",
                    deviceData.buildMODEL,
                    deviceData.buildOSVERSION,
                    deviceData.buildBRAND,
                    deviceData.buildDEVICE,
                    deviceUserAgent,
                    deviceData.buildPRODUCT)
                // The outcome reaches iCompletionHandler asynchronously. The callback also
                // receives deviceData.
                call.enqueue(authenticateCallback(iCompletionHandler, _context, deviceData))


            }
            // true only means a request was queued or the stored token was handed over. It is
            // returned whenever the framework is initialised and no exception is thrown.
            return true
        }

        internal fun processServerRequest(
            iCompletionHandler: IApiCompletionHandler<String>,
            _context: Context?
        ) {
            // Same hourly throttle as authenticate, sharing its fields. On the no-refresh path
            // _context must be non-null.
            if( firstServerListCheck || System.currentTimeMillis() - lastServerlistCheckMillis - INTERVALL_BETWEEN_SERVERLIST_CHECK > 0) {
                firstServerListCheck = false
                lastServerlistCheckMillis = System.currentTimeMillis()

                QSServerManager.newInstance()!!.getAvailableServers(currentCountry, processServerRequestCallback(iCompletionHandler, _context))
            }else{
                iCompletionHandler.onSuccess(AccessToken.getAccessToken(_context!!))
            }
        }

        @JvmStatic
        fun refreshServerList(currentCountry: String, iCompletionHandler: IApiCompletionHandler<Any>, _context : Context?) {


            val serverManager = QSServerManager.newInstance()
            serverManager!!.getAvailableServers(currentCountry, refreshServerListCallback(iCompletionHandler, _context))

        }

        /**
         * Authenticate the current instance in Portal mode<

         * @param _context  the application Context in order to set QOSI preferences
         * @param teamName  the team identifier on the server as a String
         * @param teamSecret the secret key of the team on the server as a String
         * @param iCompletionHandler an interface to handle the answers of the server on success or error cases
         * @return true once the request is sent
         * @throws QSGenericException if parameters are missing or wrong type
         */
        @JvmStatic
        @Throws(QSGenericException::class)
        fun portalAuthenticate(_context: Context?, teamName: String, teamSecret: String, iCompletionHandler: IApiCompletionHandler<Any>): Boolean {
            if (!isReady) {
                iCompletionHandler.onError(
                    QSApiError.initialisationFailed,
                    "QOSI framework has not been initialized. use QOSI.init() first",
                    null
                )
                return false
            }
            if (_context == null) {
                throw QSGenericException(
                    QSGenericError.unknownValue,
                    "error while creating instance : Context is null "
                )
            }
            if (_context !is Application) {
                throw QSGenericException(
                    QSGenericError.wrongContext,
                    "You must use an Application Context instead of $_context"
                )
            }


            val call = ServiceGenerator.createService(
                QSAuthenticationApiService::class.java,
                "portal/authenticate",
                ServiceGenerator.authenticator,
                ApiResponseDeserialiser::class.java
            ).portalAuthenticate(teamName, teamSecret)

            call.enqueue(portalAuthenticateCallback(iCompletionHandler, _context, teamName, teamSecret))

            return true
        }

        /**
         * This method allow to authenticate the current instance in Framwork mode
         * @param _context  the application Context in order to set QOSI preferences
         * @param email  the identifier on the server as a String (usually it is the email of the user)
         * @param password the secret key of the user on the server as a String
         * @param iCompletionHandler an interface to handle the answers of the server on success or error cases
         * @return true once the request is sent
         */
        @JvmStatic
        @Throws(QSGenericException::class)
        fun appAuthenticate(_context: Context?, email: String, password: String, iCompletionHandler: IApiCompletionHandler<Any>): Boolean {
            if (!isReady) {
                iCompletionHandler.onError(
                    QSApiError.initialisationFailed,
                    "QOSI framework has not been initialized. use QOSI.init() first",
                    null
                )
                return false
            }
            if (_context == null) {
                throw QSGenericException(
                    QSGenericError.unknownValue,
                    "error while creating instance : Context is null "
                )
            }
            if (_context !is Application) {
                throw QSGenericException(
                    QSGenericError.wrongContext,
                    "You must use an Application Context instead of $_context"
                )
            }


            val call = ServiceGenerator.createService(
                QSAuthenticationApiService::class.java,
                "appuser/authenticate",
                ServiceGenerator.authenticator,
                ApiResponseDeserialiser::class.java
            ).appAuthenticate(email, password)

            call.enqueue(appAuthenticateCallback(_context, iCompletionHandler))

            return true
        }

        /**
         * This method create a user in frowork mode with name, first name and password
         * @param _context  the application Context in order to set QOSI preferences
         * @param email  the identifier on the server as a String (usually it is the email of the user)
         * @param password the secret key of the user on the server as a String
         * @param firstName first name of the user
         * @param lastName last name of the user
         * @param iCompletionHandler an interface to handle the answers of the server on success or error cases
         * @return true once the request is sent
         */
        @JvmStatic
        @Throws(QSGenericException::class)
        fun appUserCreate(_context: Context, email: String, password: String, firstName: String, lastName: String, iCompletionHandler: IApiCompletionHandler<Any>): Boolean {
            return QOSI.appUserGenericCreate(_context, email, password, firstName, lastName, null, iCompletionHandler)
        }

        /**
         * This method allow to create a user in frowork mode with name, first name and social ID
         * @param _context  the application Context in order to set QOSI preferences
         * @param email  the identifier on the server as a String (usually it is the email of the user)
         * @param password the secret key of the user on the server as a String
         * @param firstName first name of the user
         * @param lastName last name of the user
         * @param socialId social identifer used on the framework side
         * @param iCompletionHandler an interface to handle the answers of the server on success or error cases
         * @return true once the request is sent
         */
        @JvmStatic
        @Throws(QSGenericException::class)
        fun appUserCreate(_context: Context, email: String, password: String, firstName: String, lastName: String, socialId: String, iCompletionHandler: IApiCompletionHandler<Any>): Boolean {
            return appUserGenericCreate(_context, email, password, firstName, lastName, socialId, iCompletionHandler)
        }

        @JvmStatic
        @Throws(QSGenericException::class)
        private fun appUserGenericCreate(_context: Context?, email: String, password: String, firstName: String, lastName: String, socialId: String?, iCompletionHandler: IApiCompletionHandler<Any>): Boolean {
            if (!isReady) {
                iCompletionHandler.onError(
                    QSApiError.initialisationFailed,
                    "QOSI framework has not been initialized. use QOSI.init() first",
                    null
                )
                return false
            }
            if (_context == null) {
                throw QSGenericException(
                    QSGenericError.unknownValue,
                    "error while creating instance : Context is null "
                )
            }
            if (_context !is Application) {
                throw QSGenericException(
                    QSGenericError.wrongContext,
                    "You must use an Application Context instead of $_context"
                )
            }


            val call = ServiceGenerator.createService(
                QSAuthenticationApiService::class.java,
                "appuser",
                ServiceGenerator.authenticator,
                ApiResponseDeserialiser::class.java
            ).appUserCreate(email, password, firstName, firstName, lastName, socialId)

            call.enqueue(appUserGenericCreateCallback(iCompletionHandler, _context))

            return true
        }

        @JvmStatic
        fun getAuthenticatedAppUser(_context: Context, iCompletionHandler: IApiCompletionHandler<Any>): Boolean {
            val call = ServiceGenerator.createService(QSAppUserApiService::class.java, "appuser", ServiceGenerator.authenticator).authenticatedAppUser

            call.enqueue(getAuthenticatedAppUserCallback(iCompletionHandler))

            return true
        }

        /**
         * Disconnect the current instance from portal mode.
         */
        @JvmStatic
        fun disconnectFromPortal(_context: Context, iCompletionHandler: IApiCompletionHandler<Any>) {
            val call = ServiceGenerator.createService(
                QSAuthenticationApiService::class.java,
                "portal/disconnect",
                ServiceGenerator.authenticator,
                ApiResponseDeserialiser::class.java
            ).disconnectFromPortal()
            call.enqueue(disconnectFromPortalCallback(iCompletionHandler, _context))

        }

        @JvmStatic
        @Throws(QSApiException::class)
        fun disconnectFromApp(_context: Context, iCompletionHandler: IApiCompletionHandler<*>) {
            val call = ServiceGenerator.createService(
                QSAuthenticationApiService::class.java,
                "appuser/disconnect",
                ServiceGenerator.authenticator,
                ApiResponseDeserialiser::class.java
            ).disconnectFromApp()
            call.enqueue(disconnectFromAppCallback(iCompletionHandler, _context))
        }

        @JvmStatic
        @Throws(QSApiException::class)
        fun resetPassword(_context: Context, _email: String, _url: String?, iCompletionHandler: IApiCompletionHandler<*>) {
            val apiService = ServiceGenerator.createService(
                QSAuthenticationApiService::class.java,
                "appuser/reset",
                ServiceGenerator.authenticator,
                ApiResponseDeserialiser::class.java
            )
            val call = apiService.resetPassword(_email, _url)
            call.enqueue(resetPasswordCallback(iCompletionHandler))

        }

        /**
         * Methods to use as the default constructor and it allow to initialise some QOSI settings
         *
         * @param _applicationContext application level [Context]
         */
        @JvmStatic
        @Throws(QSGenericException::class)
        fun init(_applicationContext: Context) {
            if (_applicationContext !is Application) {
                throw QSGenericException(
                    QSGenericError.wrongContext,
                    " you must init framework with Application Context"
                )
            }

            // The preference name is made per package only while it still equals the legacy name,
            // so repeated calls append the package name once, directly after the legacy name with
            // no separator.
            if (qosiPreferenceName.matches(qosiPreferenceNameLegacy.toRegex()))
                qosiPreferenceName = qosiPreferenceName + _applicationContext.packageName

            // Delegates with the stored pro flag, or false when none is stored.
            init(_applicationContext, MyUtils.getPreference(_applicationContext, "isProApp", false) as Boolean)

        }

        /**
         * Methods to use as the default constructor and it allow to initialise some QOSI settings
         *
         * @param _applicationContext application level [Context]
         * @param _isProApp true if the current app is in pro mode, false otherwise
         */
        @JvmStatic
        @Throws(QSGenericException::class)
        fun init(_applicationContext: Context, _isProApp: Boolean) {
            // Later calls return here and keep the context and flags set by the first successful
            // init.
            if (isReady) {
                Log.d("QOSI", "already initialised")
                return
            }

            if (_applicationContext !is Application) {
                throw QSGenericException(
                    QSGenericError.wrongContext,
                    " you must init framework with Application Context"
                )
            }

            if (qosiPreferenceName.matches(qosiPreferenceNameLegacy.toRegex()))
                qosiPreferenceName = qosiPreferenceName + _applicationContext.packageName

            // Every setter below persists through applicationContext, so it must be assigned
            // before them.
            applicationContext = _applicationContext
            // The setter persists the argument, and the flag is read back from preferences further
            // down.
            isProApp = _isProApp

            sharedHttpClient = OkHttpClient()

            // Each restored value is looked up first in the current preferences, then in the
            // legacy preferences, then falls back to the literal default. The setter then saves
            // the result again.
            setIsConnectedToApp(
                MyUtils.getPreference(
                    _applicationContext, "isConnectedToApp", MyUtils.getLegacyPreference(
                        _applicationContext, "isConnectedToApp", false
                    ) as Boolean
                ) as Boolean
            )
            setIsConnectedToPortal(
                MyUtils.getPreference(
                    _applicationContext, "isConnectedToPortal", MyUtils.getLegacyPreference(
                        _applicationContext, "isConnectedToPortal", false
                    ) as Boolean
                ) as Boolean
            )

            setOsVersion(MyUtils.getPreference(_applicationContext, "osVersion", "UNKNOWN") as String)

            //value of the current ticket if app crahsed or anything unexpected
            if (MyUtils.getPreference(_applicationContext, "currentIncidentTicketId", NO_VALUE_INT) != NO_VALUE_INT) {
                setCurrentIncidentTicketId(
                    MyUtils.getPreference(
                        _applicationContext,
                        "currentIncidentTicketId",
                        NO_VALUE_INT
                    ) as Int?
                )
            }


            setDeviceUserAgent(MyUtils.getPreference(_applicationContext, "deviceUserAgent", "") as String)
            authToken = MyUtils.getPreference(
                _applicationContext, "authToken", MyUtils.getLegacyPreference(
                    _applicationContext, "authToken", ""
                ) as String
            ) as String

            isProApp = MyUtils.getPreference(
                _applicationContext, "isProApp", MyUtils.getLegacyPreference(
                    _applicationContext, "isProApp", false
                ) as Boolean
            ) as Boolean

            setApplicationKey(
                _applicationContext,
                MyUtils.getPreference(
                    _applicationContext,
                    "qosi_app_key",
                    MyUtils.getLegacyPreference(_applicationContext, "qosi_app_key", "") as String
                ) as String
            )
            setApplicationSecret(
                _applicationContext,
                MyUtils.getPreference(
                    _applicationContext,
                    "qosi_app_secret",
                    MyUtils.getLegacyPreference(_applicationContext, "qosi_app_secret", "") as String
                ) as String
            )
            // Defaults to true, so the first authenticate after install takes the request branch
            // instead of reusing a token.
            isShouldForceAuthentication = MyUtils.getPreference(
                _applicationContext, "shouldForceAuthentication", true

            )
                    as Boolean

            // setIsMonitoring also forces isMonitoringStarting to false and notifies any listener
            // already registered. The stored starting flag is therefore restored only after it, by
            // the next call. Swapping the two calls would lose a persisted starting state.
            setIsMonitoring(
                MyUtils.getPreference(
                    _applicationContext, "isMonitoring", MyUtils.getLegacyPreference(
                        _applicationContext, "isMonitoring", false
                    ) as Boolean
                ) as Boolean
            )
            setIsMonitoringStarting(
                MyUtils.getPreference(
                    _applicationContext, "isMonitoringStarting", MyUtils.getLegacyPreference(
                        _applicationContext, "isMonitoringStarting", false
                    ) as Boolean
                ) as Boolean
            )
            setMonitoringSessionId(
                MyUtils.getPreference(
                    _applicationContext, "monitoringSessionId", MyUtils.getLegacyPreference(
                        _applicationContext, "monitoringSessionId", -1L
                    ) as Long
                ) as Long
            )
            setStandAloneDistantMonitoringSessionId(
                MyUtils.getPreference(
                    _applicationContext, "standAloneDistantMonitoringSessionId", MyUtils.getLegacyPreference(
                        _applicationContext, "standAloneDistantMonitoringSessionId", -1L
                    ) as Long
                ) as Long
            )

            setIsMonitoringExpired(
                MyUtils.getPreference(
                    _applicationContext, "QOSI_IsMonitoringExpired",
                    MyUtils.getLegacyPreference(
                        _applicationContext, "QOSI_IsMonitoringExpired",
                    false
                    ) as Boolean
                ) as Boolean
            )
            // This setter notifies onLastSessionDestroyed to a registered listener during init as
            // well, when the stored value is false.
            setIsLastMonitoringSessionAvailable(
                MyUtils.getPreference(
                    _applicationContext, "QOSI_LastMonitoringSessionIsAvailable", MyUtils.getLegacyPreference(
                        _applicationContext, "QOSI_LastMonitoringSessionIsAvailable",
                        false
                    ) as Boolean
                ) as Boolean
            )
            setMonitoringStartTimeStamp(
                MyUtils.getPreference(
                    _applicationContext, "QOSI_monitoringStartTimestamp", MyUtils.getLegacyPreference(
                        _applicationContext, "QOSI_monitoringStartTimestamp",
                        -1L
                    ) as Long
                ) as Long
            )
            setMonitoringEndTimeStamp(
                MyUtils.getPreference(
                    _applicationContext, "QOSI_monitoringEndTimestamp", MyUtils.getLegacyPreference(
                        _applicationContext, "QOSI_monitoringEndTimestamp",
                        -1L
                    ) as Long
                ) as Long
            )
            // paramètre en seconde

            setMonitoringRefreshTime(
                MyUtils.getPreference(
                    _applicationContext, "QOSI_monitoringRefreshTime",
                    MONITORING_FREQUENCY_DEFAULT
                ) as Long
            )

            configuration = QSTestConfiguration(_applicationContext)

            if (configuration != null) {
                configuration!!.setTestUpdateRate(
                    MyUtils.getPreference(
                        _applicationContext, "test_update_rate",
                        DEFAULT_TEST_UPDATE_RATE
                    ) as Int
                )
            }
            if (configuration != null) {
                configuration!!.setTraceRate(
                    MyUtils.getPreference(
                        _applicationContext, "trace_rate",
                        DEFAULT_TRACE_RATE
                    ) as Int
                )
            }
            if (configuration != null) {
                configuration!!.setYoutubeDefaultQuality(
                    MyUtils.getPreference(
                        _applicationContext, "youtube_quality",
                        DEFAULT_YOUTUBE_QUALITY
                    ) as Int
                )
            }
            // The policy is stored as its integer code and mapped back with enumFromInt. none.code
            // is used when nothing is stored.
            if (configuration != null) {
                configuration!!.setServerChoicePolicy(
                    QSServerChoicePolicy.enumFromInt(
                        MyUtils.getPreference(
                            _applicationContext,
                            "server_choice_policy",
                            QSServerChoicePolicy.none.code
                        ) as Int
                    )
                )
            }

            // Rebuilds the default server. A parse failure here aborts init with
            // QSGenericException.
            try {
                val url = URL(DEFAULT_TEST_SERVER_URL)
                defaultTestServer = QSTestServer(0, url)
            } catch (e: MalformedURLException) {
                Log.e("QOSI", "MalformedURLException :" + e.message)
                throw QSGenericException(QSGenericError.catchedError, " unable to create default server")
            }

            // get testServer also in database
            val serverManager = QSServerManager.newInstance()
            // Only locally stored servers are loaded here. Init makes no network request for the
            // list.
            if (serverManager != null) {
                if (configuration != null) {
                    configuration!!.setServers(serverManager.serversFromLocalStorage)
                }
            }
            Log.d(
                "QOSI",
                "trying to get serverlist from local storage"
            )

            // isReady is set last. Any exception thrown above, such as the default server URL
            // failing to parse, leaves the framework not ready, and a later init call runs the
            // whole sequence again instead of returning early.
            isReady = true
        }


        /**
         * Internal method that check for QOSI intents in order to find background launch on test/lw/watch/ba parameters Intent Extras.
         *
         * @param activity the activity that handle external intent and call this function to get options
         * @param interceptor that allow to customise things according to response
         */
        @JvmStatic
        fun addIntentInterceptor(activity: Activity, interceptor: IIntentInterceptor): Boolean {
            if (activity.intent != null && activity.intent.extras != null) {

               val extras : Bundle = activity.intent.extras!!

                // as? yields null unless the extra was put as a Long. A scenario id put as an Int
                // is treated as absent, and no scenario is looked up.
                val scenarioId = extras.get("scenario_id") as? Long
                val s: QSScenario? = if (scenarioId != null) QSScenarioManager.newInstance().getScenarioFromLocalStorage(scenarioId) else null
                var launchMode : QSLaunchMode? = null
                if (s != null) {
                 launchMode = s.getConfiguration().getLaunchMode()
                }
                // Only intents flagged fromAutolaunch take this path. Every extra is copied into
                // the map, and isFromAutolaunch and autolaunchOptions are set before the
                // interceptor runs, so it can read them.
                if (activity.intent.getBooleanExtra("fromAutolaunch", false)) {
                    val autolaunchParameters = HashMap<String, Any?>()

                    // read Intent extras in order to send them to the interceptor
                    val iterator = extras.keySet().iterator()
                    while (iterator.hasNext()) {
                        val key = iterator.next()
                        Log.d(TAG, "$iterator:$key => " + extras.get(key))
                        autolaunchParameters[key] = extras.get(key)
                    }

                    isFromAutolaunch = true
                    autolaunchOptions = autolaunchParameters

                    interceptor.onAutolaunchIntercept(autolaunchParameters, s)

                    // true only for the autolaunch path; both other paths return false.
                    return true
                } else {
                    // this is a standard Android startup, send autolaunch parameters to the QOSI app interceptor
                    interceptor.onOtherIntentIntercept(extras)

                    return false
                }
            } else {
                // Reached when the activity has no intent or the intent has no extras.
                interceptor.onNothing()
                return false
            }
        }

        /**
         * Download the available scenarios from the server
         *
         * @param completionHandler receives the downloaded scenarios
         * @return always null, the result is delivered to the completion handler
         */
        @JvmStatic
        fun downloadScenarios(completionHandler: ICompletionHandler<ArrayList<QSScenario>>): ArrayList<QSScenario>? {
            // The download is asynchronous; the return value is always null.
            QSScenarioManager.newInstance().getAvailableScenarios(QOSI.downloadScenariosCallback(completionHandler))

            return null
        }

        /**
         * Download the available scenarios from the server
         *
         * @param completionHandler receives the downloaded scenarios
         * @param erase
         * @return always null, the result is delivered to the completion handler
         */
        @JvmStatic
        fun downloadScenarios(completionHandler: ICompletionHandler<ArrayList<QSScenario>>, erase: Boolean): ArrayList<QSScenario>? {
            // erase is passed through to getAvailableScenarios unchanged.
            QSScenarioManager.newInstance().getAvailableScenarios(QOSI.downloadScenariosEraseCallback(completionHandler), erase)

            return null
        }

        /**
         * Methods to access the local database and read the available [QSScenario]
         *
         * @return always null, the list of the available [QSScenario] objects is delivered to the completion handler
         */
        @JvmStatic
        fun getScenariosFromLocalDatabase(completionHandler: ICompletionHandler<ArrayList<QSScenario>>): ArrayList<QSScenario>? {
            val scenarios = QSScenarioManager.newInstance().scenariosFromLocalStorage

            // Only null is reported as notFound. An empty list goes to onSuccess.
            if (scenarios == null) {
                completionHandler.onError(QSTestError.notFound, "No scenario available", null)
            } else
                completionHandler.onSuccess(scenarios)

            return null
        }

        /**
         * Methods to access the local database and read the active [QSScenario]
         *
         * @return always null, the list of the active [QSScenario] objects is delivered to the completion handler
         */
        @JvmStatic
        fun getActiveScenariosFromLocalDatabase(completionHandler: ICompletionHandler<ArrayList<QSScenario>>): ArrayList<QSScenario>? {
            val sManager = QSScenarioManager.newInstance()

            val scenarios = sManager.activeScenariosFromLocalStorage

            if (scenarios == null) {
                completionHandler.onError(QSTestError.notFound, "No scenario available", null)
            } else
                completionHandler.onSuccess(scenarios)

            return null
        }



        /**
         * Methods to perform a geolocalisation request to Qosi server
         *
         * @param completionHandler receives the approximate geolocalisation of the user or an error
         */
        @JvmStatic
        fun requestIpGeoloc(completionHandler: ICompletionHandler<QSIPGeoloc>) {
            val client = ServiceGenerator.createService(
                QSIPGeolocApiService::class.java,
                "geoip",
                ServiceGenerator.authenticator,
                IPGeolocApiResponseDeserialiser::class.java
            )

            val call = client.ipGeoloc
            call.enqueue(requestIpGeolocCallback(completionHandler))
        }

        /**
         * Start the stand-alone monitoring which will collect data at a low rate and send data to the server at defined batch size (3 monitoring loops by default), aggregated over 15 min>
         */
        @JvmStatic
        fun startMonitoring(context: Context?) {
            // Without a duration, clearMonitoring resets ids and timestamps, the end stays -1 (no
            // end), and the start time is stamped in seconds.
            if (context != null) {
                // clear session Id and others
                clearMonitoring()
                setMonitoringEndTimeStamp(-1)
                setMonitoringStartTimeStamp(Date().time / 1000)
                // launch Alarm Manager
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val alarmReceiverForStandAloneMonitoring = Intent(context.applicationContext, AlarmReceiverForStandAloneMonitoring::class.java)
                // The receiver intent together with MONITORING_REQUEST_CODE identifies this alarm.
                // FLAG_CANCEL_CURRENT replaces any earlier one, and stopMonitoring rebuilds the
                // same PendingIntent to cancel it.
                val pendingIntent = PendingIntent.getBroadcast(context.applicationContext, MONITORING_REQUEST_CODE, alarmReceiverForStandAloneMonitoring, PendingIntent.FLAG_CANCEL_CURRENT)
                // The first alarm fires 500 ms from now.
                val wakeUpTime = System.currentTimeMillis() + 500
                // From API 23 setExactAndAllowWhileIdle fires even while the device is idle. On
                // API 21–22 setAlarmClock is used, and below API 21 no alarm is scheduled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, wakeUpTime, pendingIntent)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(wakeUpTime, pendingIntent), pendingIntent)
                }
            } else {
                Log.e(TAG, "error : context is null, cannot launch BraodcastReceiver")
            }
        }

        /**
         * Start the stand-alone monitoring which will collect data at a low rate and send data to the server at defined batch size (3 monitoring loops by default), aggregated over 15 min>

         * @param duration duration of the session
         * @throws QSGenericException if context is null for a limited duration
         * @see QSMonitoringSessionDuration
         */
        @JvmStatic
        @Throws(QSGenericException::class)
        fun startMonitoring(context: Context?, duration: QSMonitoringSessionDuration) {
            // clear session Id and others
            clearMonitoring()
            // The starting flag stays true until setIsMonitoring records the actual state, which
            // resets it.
            setIsMonitoringStarting(true)
            setMonitoringStartTimeStamp(Date().time / 1000) // in seconds

            // always delegates to the single-argument overload, which clears again and restamps
            // the start time. On this branch a null context is only logged, while the limited
            // branch throws.
            if (duration == QSMonitoringSessionDuration.always) {
                setMonitoringEndTimeStamp(-1)
                startMonitoring(context)
            } else {
                // duration.duration is added to a seconds timestamp, so it is counted in seconds.
                // Example: a start of 1000 and a duration of 3600 give an end of 4600, which
                // isMonitoringExpired compares with the current time in seconds.
                setMonitoringEndTimeStamp(getMonitoringStartTimeStamp() + duration.duration)
                if (context == null) {
                    Log.e(TAG, "error : context is null, cannot launch BraodcastReceiver")
                    throw QSGenericException(QSGenericError.undefinedValue, "Context is null")
                }
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val alarmReceiverForStandAloneMonitoring = Intent(context.applicationContext, AlarmReceiverForStandAloneMonitoring::class.java)
                val pendingIntent = PendingIntent.getBroadcast(context.applicationContext, MONITORING_REQUEST_CODE, alarmReceiverForStandAloneMonitoring, PendingIntent.FLAG_CANCEL_CURRENT)
                val wakeUpTime = System.currentTimeMillis() + 500

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, wakeUpTime, pendingIntent)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(wakeUpTime, pendingIntent), pendingIntent)
                }
            }

        }

        /**
         * Stop the current running stand-alone monitoring session and trigger the sending of data.
         */
        @JvmStatic
        @Throws(QSGenericException::class)
        fun stopMonitoring(context: Context?) {
            // The flags are cleared and the listener told onMonitoringStopped before the context
            // check, so they change even when this method throws. The stopped session, if one was
            // monitored, stays available for its results until reinitializeMonitoring.
            if (getMonitoringSessionId() > 0) setIsLastMonitoringSessionAvailable(true)
            setIsMonitoring(false)
            setIsMonitoringStarting(false)

            if (context == null) {
                Log.e(TAG, "error : context is null, cannot stop Alarm Manager")
                throw QSGenericException(QSGenericError.undefinedValue, "Context is null")
            }
            Log.d(TAG, "cancelAlarmManager for standalone monitoring")
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val alarmReceiverForStandAloneMonitoring = Intent(context, AlarmReceiverForStandAloneMonitoring::class.java)
            // Same receiver and request code as startMonitoring. PendingIntent matching does not
            // depend on which Context builds it, so cancel removes the scheduled alarm.
            val pendingIntent = PendingIntent.getBroadcast(context, MONITORING_REQUEST_CODE, alarmReceiverForStandAloneMonitoring, PendingIntent.FLAG_CANCEL_CURRENT)
            alarmManager.cancel(pendingIntent)
            // Pending monitoring data is sent once the alarm is cancelled: the sessions not sent
            // yet, and the logs taken since the stand-alone session went to the server.
            QSDataCollector.sendMonitoringSessionsToServer()
            if (getStandAloneDistantMonitoringSessionId() > 0)
                QSDataCollector.sendMonitoringLogsToServer(getMonitoringSessionId(), getStandAloneDistantMonitoringSessionId())
        }

        /**
         * Add a log to the current monitoring session
         * @return false if QOSI is not initialised or not monitoring, true otherwise
         */
        @JvmStatic
        fun addMonitoringLogToCurrentSession(logType: QSMonitoringLogType, logProperty: String?): Boolean {
            // Returns false, and nothing is recorded, when not initialised or not monitoring.
            if (!isReady) {
                Log.w("QOSI", "QOSI framework has not been initialized. use QOSI.init() first")
                return false
            }

            if (!isMonitoring()) {
                Log.w("QOSI", "cannot add MonitoringLog because QOSI is not currently monitoring")
                return false
            }
            val context = QOSI.applicationContext!!
            val mtEngine = QSMonitoringEngine(context)
            // Logs are timestamped in milliseconds, unlike the seconds used for session start and
            // end.
            val timestamp = System.currentTimeMillis()

            // Filed under the local session id, which is -1 if none has been assigned since
            // clearMonitoring.
            mtEngine.collect(timestamp, getMonitoringSessionId(), logProperty, logType)

            return true

        }

        /**
         * Free ref on current pro session ids.
         */
        @JvmStatic
        fun clearMonitoringPro() {
            distantMonitoringProSessionId = -1
            monitoringProSessionId = -1
        }

        /**
         * Resets ids and timestamps to -1 (none) and persists them. isMonitoring and the starting
         * flag are left unchanged.
         */
        private fun clearMonitoring() {
            setStandAloneDistantMonitoringSessionId(-1)
            setMonitoringSessionId(-1)
            setMonitoringEndTimeStamp(-1)
            setMonitoringStartTimeStamp(-1)
        }

        /**
         * Remove all the monitoring related preferences of QOSI
         */
        @JvmStatic
        fun reinitializeMonitoring() {
            // Also notifies onLastSessionDestroyed to any registered listener.
            QOSI.setIsLastMonitoringSessionAvailable(false)
            QOSI.clearMonitoring()
        }

        @JvmStatic
        fun getMonitoringLogs(handler: IApiCompletionHandler<List<QSMonitoringAggregatedLog>>) {
            val monitoringManager = QSMonitoringManager.newInstance()
            if (monitoringManager == null) {
                handler.onError(QSApiError.unknownError, "Error while creating Monitoring manager", null)
                return
            }
            // Queries with the server-side session id, which is -1 when none has been stored.
            monitoringManager.getMonitoringLogs(getStandAloneDistantMonitoringSessionId(), getMonitoringLogsCallback(handler))
        }

        @JvmStatic
        fun getMonitoringStats(iApiCompletionHandler: IApiCompletionHandler<QSMonitoringStatistics>) {
            val monitoringManager = QSMonitoringManager.newInstance()
            if (monitoringManager == null) {
                iApiCompletionHandler.onError(QSApiError.unknownError, "Error while creating Monitoring manager", null)
                return
            }
            monitoringManager.getMonitoringStats(getStandAloneDistantMonitoringSessionId(), getMonitoringStatsCallback(iApiCompletionHandler))
        }

        /**
         * Save incidentTicket locally, then send it to QOSI server.
         *
         * @param ticket the ticket that must be sent
         * @param apiCompletionHandler an interface to handle the answers of the server on success or error cases
         */
        @JvmStatic
        @Throws(InterruptedException::class, ExecutionException::class)
        fun sendIncidentTicket(ticket: QSIncidentTicket, apiCompletionHandler: IApiCompletionHandler<Int>) {
            // get() blocks the caller until the insert finishes on the single worker thread. Room
            // rejects database access on the main thread by default, which is why the insert runs
            // there.
            val executor = Executors.newFixedThreadPool(1)

            val database = QSDatabaseHelper.getInstance(QOSI.applicationContext)

            val callable = Callable {
                // insert returns the new row id as a Long. It is narrowed to Int to serve as the
                // local ticket id.
                database.qsIncidentTicketDao().insert(ticket).toInt()
            }

            val idTicket = try { executor.submit(callable).get() } finally { executor.shutdown() }
            // The local id is persisted before the upload, so init can restore it if the process
            // dies while sending.
            setCurrentIncidentTicketId(idTicket)


            QSDataCollector.sendTicket(idTicket, sendIncidentTicketCallback(apiCompletionHandler) )
        }

        @JvmStatic
        fun getCurrentIncidentTicketToEmail(): QSIncidentTicket? {
            return currentIncidentTicketToEmail
        }

        @JvmStatic
        fun setCurrentIncidentTicketToEmail(currentIncidentTicketToEmail: QSIncidentTicket?) {
            QOSI.currentIncidentTicketToEmail = currentIncidentTicketToEmail
        }

        @JvmStatic
        internal fun getCurrentIncidentTicketId(): Int? {
            return currentIncidentTicketId
        }

        @JvmStatic
        internal fun setCurrentIncidentTicketId(currentIncidentTicketId: Int?) {
            this.currentIncidentTicketId = currentIncidentTicketId
            MyUtils.savePreference(applicationContext, "currentIncidentTicketId", currentIncidentTicketId)
        }

        @JvmStatic
        internal fun removeCurrentIncidentTicketId() {
            currentIncidentTicketId = null
            MyUtils.removePreference(applicationContext, "currentIncidentTicketId")
        }

        @JvmStatic
        internal fun getIdCycleLinkedWithIncidentTicket(): Int? {
            return idCyleLinkedWithIncidentTicket
        }

        @JvmStatic
        internal fun setIdCycleLinkedWithIncidentTicket(idCyleLinkedWithIncidentTicket: Int?) {
            this.idCyleLinkedWithIncidentTicket = idCyleLinkedWithIncidentTicket
            MyUtils.savePreference(applicationContext, "idCyleLinkedWithIncidentTicket", idCyleLinkedWithIncidentTicket)
        }

        @JvmStatic
        internal fun removeIdCycleLinkedWithIncidentTicketId() {
            idCyleLinkedWithIncidentTicket = null
            MyUtils.removePreference(applicationContext, "idCyleLinkedWithIncidentTicket")
        }

        @JvmStatic
        internal fun getCurrentIncidentTicketDistantId(): Int? {
            return currentIncidentTicketDistantId
        }

        @JvmStatic
        internal fun setCurrentIncidentTicketDistantId(currentIncidentTicketDistantId: Int?) {
            this.currentIncidentTicketDistantId = currentIncidentTicketDistantId
            MyUtils.savePreference(applicationContext, "currentIncidentTicketDistantId", currentIncidentTicketDistantId)
        }

        @JvmStatic
        internal fun removeCurrentIncidentTicketDistantId() {
            currentIncidentTicketDistantId = null
            MyUtils.removePreference(applicationContext, "currentIncidentTicketDistantId")
        }

        @JvmStatic
        @Throws(InterruptedException::class, ExecutionException::class)
        fun setCycleIsLinkedWithLastIncidentTicket(isLinked: Boolean) {
            isCycleLinkedWithLastIncidentTicket = isLinked
            // Linking applies only while a local ticket is current. Otherwise the flag is forced
            // to false and its preference removed.
            if (QOSI.currentIncidentTicketId != null) {
                MyUtils.savePreference(applicationContext, "isCycleLinkedWithLastIncidentTicket", isCycleLinkedWithLastIncidentTicket)
                /** send update to the server **/
                if (isLinked && getCurrentIncidentTicketDistantId() != null && getCurrentIncidentTicketId() != null) {
                    // The server is told of a link only when the ticket also has a distant id.
                    val executor = Executors.newFixedThreadPool(1)
                    val database = QSDatabaseHelper.getInstance(
                        QOSI.applicationContext
                    )
                    val callable = Callable {
                        database.qsIncidentTicketDao().getIncidentTicket(getCurrentIncidentTicketId()!!)
                    }

                    // Blocks until the ticket has been read.
                    val currentIncidentTicketLocal = try { executor.submit(callable).get() } finally { executor.shutdown() }

                    if (currentIncidentTicketLocal != null) {
                        // INCIDENT_TICKET_LINKED_WITH_CYCLE_FLAG (-1) in idQSCycle marks the
                        // ticket as linked with a cycle before it is pushed.
                        currentIncidentTicketLocal.idQSCycle = INCIDENT_TICKET_LINKED_WITH_CYCLE_FLAG
                        QSDataCollector.updateTicket(currentIncidentTicketLocal, updateTicketCallback())
                    }
                }
            } else {
                isCycleLinkedWithLastIncidentTicket = false
                MyUtils.removePreference(applicationContext, "isCycleLinkedWithLastIncidentTicket")
            }
        }

        @JvmStatic
        internal fun isCycleLinkedWithLastIncidentTicket(): Boolean {
            return isCycleLinkedWithLastIncidentTicket
        }

        /**
         * Add a key/value that links an idQSCycle to a currentIncidentTicketId in the subclass
         * QSCycleSonde of the api on the server side.
         *
         * @param insertedCycleId
         * @return always false
         */
        @JvmStatic
        internal fun addIdCycleToCurrentIncidentTicket(insertedCycleId: Int): Boolean {
            // The link is written on a worker thread without waiting for it. The return value is
            // false in every case.
            if (QOSI.currentIncidentTicketId != null) {

                val currentIdTicketLocal = QOSI.currentIncidentTicketId!!
                setIdCycleLinkedWithIncidentTicket(insertedCycleId)
                val executor = Executors.newFixedThreadPool(1)
                val database = QSDatabaseHelper.getInstance(
                    QOSI.applicationContext
                )

                val callable = Callable {
                    database.qsIncidentTicketDao().linkQSIncidentTicketWithQSCycle(currentIdTicketLocal, insertedCycleId)
                }

                executor.submit(callable)
                executor.shutdown()
            }

            return false
        }

        @JvmStatic
        fun isScenarioRunning(): Boolean {
            return isScenarioRunning
        }

        @JvmStatic
        internal fun setIsScenarioRunning(isScenarioRunning: Boolean) {
            QOSI.isScenarioRunning = isScenarioRunning
        }

        @JvmStatic
        fun getTeamList(apiCompletionHandler: IApiCompletionHandler<List<QSTeam>>) {
            val apiService = ServiceGenerator.createService(QSTeamApiService::class.java, "account/teams", ServiceGenerator.authenticator)
            val call = apiService.teamList

            call.enqueue(getTeamListCallback(apiCompletionHandler))
        }

        @JvmStatic
        fun getScore(idCycle: String, apiCompletionHandler: IApiCompletionHandler<QSScoreApi>) {
            // "{$idCycle}" puts the value inside literal braces: idCycle "42" gives
            // "cycle/{42}/score".
            val apiService = ServiceGenerator.createService(QSScoreApiService::class.java, "cycle/{$idCycle}/score", ServiceGenerator.authenticator)
            val call = apiService.getScore(idCycle)
            call.enqueue(getScoreCallback(apiCompletionHandler))
        }

        @JvmStatic
        fun isConsented(apiCompletionHandler: IApiCompletionHandler<Boolean>) {
            val apiService = ServiceGenerator.createService(
                QSTermsApiService::class.java,
                "terms/consented",
                ServiceGenerator.authenticator,
                ApiResponseDeserialiser::class.java
            )
            val call = apiService.isConsented()
            call.enqueue(isConsentedCallback(apiCompletionHandler))
        }

        @JvmStatic
        fun consent(apiCompletionHandler: IApiCompletionHandler<Boolean>) {
            val apiService = ServiceGenerator.createService(
                QSTermsApiService::class.java,
                "terms/consent",
                ServiceGenerator.authenticator,
                ApiResponseDeserialiser::class.java
            )
            val call = apiService.consent()
            call.enqueue(consentCallback(apiCompletionHandler))
        }

        // The callbacks of the calls above: each hands the caller's handler to the class that reads the answer.
        private fun authenticateCallback(h: IApiCompletionHandler<String>, ctx: Context, deviceData: QSDeviceData) = AuthenticateCallback(h, ctx, deviceData)
        private fun portalAuthenticateCallback(h: IApiCompletionHandler<Any>, ctx: Context, teamName: String, teamSecret: String) = PortalAuthenticateCallback(h as IApiCompletionHandler<Any?>, ctx, teamName, teamSecret)
        private fun appAuthenticateCallback(ctx: Context, h: IApiCompletionHandler<Any>) = AppAuthenticateCallback(ctx, h)
        private fun appUserGenericCreateCallback(h: IApiCompletionHandler<Any>, ctx: Context) = AppUserGenericCreateCallback(h, ctx)
        private fun getAuthenticatedAppUserCallback(h: IApiCompletionHandler<Any>) = AuthenticatedAppUserCallback(h as IApiCompletionHandler<Any?>)
        private fun disconnectFromPortalCallback(h: IApiCompletionHandler<Any>, ctx: Context) = DisconnectFromPortalCallback(h, ctx)
        private fun disconnectFromAppCallback(h: IApiCompletionHandler<*>, ctx: Context) = DisconnectFromAppCallback(h as IApiCompletionHandler<Any?>, ctx)
        private fun resetPasswordCallback(h: IApiCompletionHandler<*>) = ResetPasswordCallback(h)
        private fun downloadScenariosCallback(h: ICompletionHandler<ArrayList<QSScenario>>) = DownloadScenariosHandler(h)
        private fun downloadScenariosEraseCallback(h: ICompletionHandler<ArrayList<QSScenario>>) = ScenarioDownloadHandler(h)
        private fun requestIpGeolocCallback(h: ICompletionHandler<QSIPGeoloc>) = IpGeolocCallback(h)
        private fun getTeamListCallback(h: IApiCompletionHandler<List<QSTeam>>) = TeamListCallback(h)
        private fun getScoreCallback(h: IApiCompletionHandler<QSScoreApi>) = ScoreCallback(h)
        private fun isConsentedCallback(h: IApiCompletionHandler<Boolean>) = IsConsentedCallback(h)
        private fun consentCallback(h: IApiCompletionHandler<Boolean>) = ConsentCallback(h)
        // QSMonitoringManager already reads the logs and statistics out of the answer: the caller's handler takes them as they are.
        private fun getMonitoringLogsCallback(h: IApiCompletionHandler<List<QSMonitoringAggregatedLog>>) = h
        private fun getMonitoringStatsCallback(h: IApiCompletionHandler<QSMonitoringStatistics>) = h

        /** Server list of the authentication chain: the list goes into the configuration, then the
         *  caller gets the token (a failed list keeps the stored servers and does not fail the authentication). */
        private fun authenticateServerListCallback(h: IApiCompletionHandler<String>, ctx: Context?) = object : IApiCompletionHandler<Any> {
            override fun onSuccess(data: Any) {
                @Suppress("UNCHECKED_CAST") configuration?.setServers(data as List<QSServer>)
                h.onSuccess(AccessToken.getAccessToken(ctx ?: applicationContext!!))
            }
            override fun onError(error: QSApiError, message: String?, data: Any?) {
                Log.w(TAG, "server list not refreshed: $error $message")
                h.onSuccess(AccessToken.getAccessToken(ctx ?: applicationContext!!))
            }
        }
        private fun processServerRequestCallback(h: IApiCompletionHandler<String>, ctx: Context?) = authenticateServerListCallback(h, ctx)

        /** refreshServerList: the new list goes into the configuration, then to the caller. */
        private fun refreshServerListCallback(h: IApiCompletionHandler<Any>, ctx: Context?) = object : IApiCompletionHandler<Any> {
            override fun onSuccess(data: Any) {
                @Suppress("UNCHECKED_CAST") configuration?.setServers(data as List<QSServer>)
                h.onSuccess(data)
            }
            override fun onError(error: QSApiError, message: String?, data: Any?) = h.onError(error, message, data)
        }

        /** sendIncidentTicket: keeps the back end's id of the ticket, then gives it to the caller. */
        private fun sendIncidentTicketCallback(h: IApiCompletionHandler<Int>) = object : IApiCompletionHandler<Int> {
            override fun onSuccess(data: Int) {
                setCurrentIncidentTicketDistantId(data)
                h.onSuccess(data)
            }
            override fun onError(error: QSApiError, message: String?, data: Any?) = h.onError(error, message, data)
        }

        /** setCycleIsLinkedWithLastIncidentTicket: the update is only logged; the ticket stays current
         *  so that the cycle upload can give it the back end's id of the cycle. */
        private fun updateTicketCallback() = object : IApiCompletionHandler<Int> {
            override fun onSuccess(data: Int) = Log.d(TAG, "incident ticket $data linked with the cycle").let { }
            override fun onError(error: QSApiError, message: String?, data: Any?) = Log.e(TAG, "incident ticket not updated: $error $message").let { }
        }
    }
}
