/*
 * Drives QSSystemMetricsManager through SystemMetricHelper the way the app does, with
 * Robolectric's shadows standing in for the device. Each test resets the statics, grants
 * permissions, sets the shadow state and starts as the app. It then changes one shadow at a time,
 * idles the main looper and checks both the values the observer received and the manager's data
 * objects. The first test walks through network, signal, serving cell, carrier aggregation, Wi-Fi
 * and RSSI changes; the second walks through enabling GPS and a location fix.
 */
package melnenix.SystemMetrics

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.telephony.CellSignalStrength
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import android.telephony.gsm.GsmCellLocation
import java.util.Observer
import melnenix.SystemMetrics.Job.QSCellInfoType
import melnenix.SystemMetrics.Job.QSLocationProvider
import melnenix.TestModule.Model.QSNetworkFamily
import melnenix.TestModule.Model.QSNetworkTechno
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.CellIdentityLteBuilder
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.CellSignalStrengthLteBuilder
import org.robolectric.shadows.ServiceStateBuilder
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowTelephonyManager
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.SignalStrengthBuilder
import qosi.fr.usingqosiframework.data.helper.SystemMetricHelper

/**
 * QSSystemMetricsManager started as the app starts it (SystemMetricHelper: getInstance + init,
 * addLocationTracker, then the location listener started and an observer added), fed by
 * Robolectric's telephony, connectivity, Wi-Fi and location shadows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QSSystemMetricsManagerTest {

    private lateinit var app: Application
    /**
     * Every argument passed to the observer, in order; the assertions only test membership.
     */
    private val received = mutableListOf<Any?>()
    /**
     * A java.util.Observer that ignores the observable and keeps the argument.
     */
    private val observer = Observer { _, arg -> received.add(arg) }

    @Before
    fun setUp() {
        // Reset before the Application is taken, so getInstance and init start from no manager.
        resetSingletons()
        app = RuntimeEnvironment.getApplication()
        // Granted up front so that the permission checks on telephony, location, network and Wi-Fi
        // reads pass.
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
        )
    }

    @After
    fun tearDown() {
        resetSingletons()
    }

    @Test
    fun observerReceivesNetworkCellularAndWifiData() {
        val tm = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wm = app.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // the device before the app starts: on LTE, a registered LTE cell, Wi-Fi on but not connected
        shadowOf(tm).setSimOperatorName("Opérateur Test")
        // The SIM operator code, asserted back through qsDeviceData below.
        shadowOf(tm).setSimOperator("20801")
        shadowOf(tm).setSimCountryIso("fr")
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        // One registered LTE cell; at start its ci and tac are expected as the cid and lac of a
        // GsmCellLocation.
        shadowOf(tm).setAllCellInfo(listOf(lteCell(ci = 123456, tac = 4321, rsrp = -101)))
        // A connected mobile LTE network as the active one, so the family read at start is
        // cellular.
        shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED
            )
        )
        // Uses the deprecated setter, with its warning suppressed.
        @Suppress("DEPRECATION") wm.setWifiEnabled(true)

        // Called after all the device state is set, so the start-up reads see it.
        startAsTheApp()
        val manager = QSSystemMetricsManager.getInstance()

        // network, cellular and device data read at start
        assertEquals(QSNetworkFamily.cellularFamily, SystemMetricHelper.getNetWorkFamily())
        assertEquals(QSNetworkTechno.lte, manager.qsNetworkData!!.techno)
        assertEquals("Opérateur Test", SystemMetricHelper.getSimOperatorName())
        assertEquals("20801", manager.qsDeviceData!!.telephonyManagerSimOperator)
        val cellular = manager.qsCellularData!!
        assertEquals(QSNetworkTechno.lte, cellular.networkTechno)
        assertEquals(QSCellInfoType.lte, cellular.cellInfos!!.servingCellType)
        // The cast fails if the manager holds some other CellLocation type.
        val location = cellular.cellLocation as GsmCellLocation
        assertEquals(4321, location.lac)
        assertEquals(123456, location.cid)

        // signal strength change → 114, with the LTE readings
        shadowOf(tm).setSignalStrength(
            SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                listOf<CellSignalStrength>(
                    CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).setRsrq(-11).setRssnr(12).setCqi(9).build()
                )
            ).build()
        )
        // The listener callbacks go through the main looper; idling delivers them.
        idle()
        // The message shows the whole received list when the check fails.
        assertTrue("114 in $received", 114 in received)
        val signal = manager.qsCellularData!!.signalStrength!!
        assertEquals(-95, signal.lteRsrp)
        assertEquals(-11, signal.lteRsrq)

        // new serving cell → 118, cell infos and location follow
        shadowOf(tm).setAllCellInfo(listOf(lteCell(ci = 777, tac = 88, rsrp = -90)))
        idle()
        assertTrue("118 in $received", 118 in received)
        assertEquals(777, (manager.qsCellularData!!.cellLocation as GsmCellLocation).cid)

        // carrier aggregation shown by the system → 115
        shadowOf(tm).setTelephonyDisplayInfo(
            ShadowTelephonyManager.createTelephonyDisplayInfo(
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_CA
            )
        )
        // Two cell bandwidths, 20000 and 10000 kHz, together with the CA display override; isCA()
        // is expected to be true.
        shadowOf(tm).setServiceState(
            ServiceStateBuilder.newBuilder().setIsManualSelection(false).setCellBandwidths(intArrayOf(20000, 10000)).build()
        )
        idle()
        assertTrue("115 in $received", 115 in received)
        assertTrue(manager.qsCellularData!!.isCA())

        // the default network moves to Wi-Fi → 111, Wi-Fi data readable through the helper
        val wifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(wifiInfo).setSSID("Maison")
        shadowOf(wifiInfo).setBSSID("aa:bb:cc:dd:ee:ff")
        shadowOf(wifiInfo).setRssi(-61)
        shadowOf(wm).setConnectionInfo(wifiInfo)
        shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
            )
        )
        val wifiNetwork = ShadowNetwork.newInstance(42)
        // Each network callback registered with the shadow is given onAvailable directly, with a
        // network of id 42.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(wifiNetwork) }
        idle()
        assertTrue("111 in $received", 111 in received)
        assertEquals(QSNetworkFamily.wifiFamily, SystemMetricHelper.getNetWorkFamily())
        assertEquals("Maison", SystemMetricHelper.getWifiSsid())
        // The RSSI comes from the connection info set above.
        assertEquals(-61, manager.qsWifiData!!.wifiRssi)

        // Wi-Fi signal broadcast → 1003 with the new RSSI
        shadowOf(wifiInfo).setRssi(-48)
        // -48 is set both in the connection info and as the broadcast extra, so the check passes
        // whichever one the manager reads.
        app.sendBroadcast(Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -48))
        idle()
        assertTrue("1003 in $received", 1003 in received)
        assertEquals(-48, manager.qsWifiData!!.wifiRssi)
        // The BSSID is unchanged by the RSSI update.
        assertEquals("aa:bb:cc:dd:ee:ff", manager.qsWifiData!!.wifiBSSID)
    }

    @Test
    fun locationChangeReachesQSGPSData() {
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS is off before start, so enabling it later is a change the receiver reports.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false)

        startAsTheApp()
        val manager = QSSystemMetricsManager.getInstance()
        assertNotNull(manager.qsgpsData)

        // GPS switched on (the shadow broadcasts PROVIDERS_CHANGED): the provider receiver reports it
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        idle()
        assertTrue(manager.qsgpsData!!.isGpsEnabled)
        // The observer gets a map keyed by provider name, with GPS set to true.
        assertTrue(received.any { it is Map<*, *> && it[LocationManager.GPS_PROVIDER] == true })

        // a location from the fused provider, delivered to the manager's location listener
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 48.85837
            longitude = 2.29448
            accuracy = 4.5f
            speed = 1.25f
        }
        // The fix is passed straight to the manager's listener rather than through the
        // LocationManager shadow.
        manager.getmLocationManager().onLocationChanged(fix)
        idle()
        // The same Location instance is passed on to the observer.
        assertTrue(received.contains(fix))
        val gps = manager.qsgpsData!!
        assertEquals(48.85837, gps.latitude, 1e-9)
        assertEquals(2.29448, gps.longitude, 1e-9)
        assertEquals(4.5, gps.accuracy!!, 1e-9)
        // Mapped from the fix's provider string, "gps".
        assertEquals(QSLocationProvider.gps, gps.provider)
        assertEquals(48.85837, SystemMetricHelper.getLatitude(), 1e-9)
        assertEquals(2.29448, SystemMetricHelper.getLongitude(), 1e-9)
    }

    /** What the app does: BaseSplashscreenActivity (init, buildLocationTracker), QosiApp.onActivityResumed (resume + observe). */
    private fun startAsTheApp() {
        SystemMetricHelper.init(app)
        // init is called twice in a row; the tests pass only if a repeated call leaves the manager
        // working.
        SystemMetricHelper.init(app)
        SystemMetricHelper.buildLocationTracker()
        SystemMetricHelper.resumeLocationListener(observer)
        // Delivers whatever the start-up posted to the main looper before the tests read the data.
        idle()
    }

    /**
     * A registered LTE CellInfo with a fixed MCC "208", MNC "01", PCI 12, EARFCN 6300 and RSRQ
     * -10; only ci, tac and rsrp vary.
     */
    private fun lteCell(ci: Int, tac: Int, rsrp: Int) = CellInfoLteBuilder.newBuilder()
        .setRegistered(true)
        .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("208").setMnc("01").setCi(ci).setTac(tac).setPci(12).setEarfcn(6300).build())
        .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).setRsrq(-10).build())
        .build()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The SDK's singletons outlive a test: start each test from none. */
    private fun resetSingletons() {
        // Each triple gives the owner class, the static field and the value to set: both instances
        // null and is_init false.
        for ((owner, name, value) in listOf(
            Triple(QSSystemMetricsManager::class.java, "instance", null),
            Triple(QSSystemMetricsManager::class.java, "context", null),
            Triple(SystemMetricHelper::class.java, "systemMetricsManager", null),
            Triple(SystemMetricHelper::class.java, "is_init", false),
        )) {
            val field = owner.getDeclaredField(name)
            // isAccessible lets set reach fields that are not public.
            field.isAccessible = true
            field.set(null, value)
        }
    }
}
