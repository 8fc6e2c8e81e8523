/*
 * Holds one monitoring sample as a Room row in flat, nullable columns and turns it into nested
 * maps for sending. A caller fills the row from collector snapshots through setEntities, assigns
 * date, eventName, the traffic deltas and the session id itself, and then calls getSerialized.
 * Both methods share only the fields, so whatever setEntities leaves unset goes out as the field's
 * default. getSerialized groups the columns into location, network, cellular, wifi and device maps
 * and drops most null values.
 */
package melnenix.Database.room.Entities

import android.net.NetworkInfo
import android.telephony.cdma.CdmaCellLocation
import android.telephony.gsm.GsmCellLocation
import android.util.Log

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.Date

import melnenix.Collector.QSDataCollectorDefaults
import melnenix.Monitoring.QSMonitoringLogType
import melnenix.SystemMetrics.Job.QSCellularData
import melnenix.SystemMetrics.Job.QSDeviceData
import melnenix.SystemMetrics.Job.QSGPSData
import melnenix.SystemMetrics.Job.QSLocationProvider
import melnenix.SystemMetrics.Job.QSNetworkData
import melnenix.SystemMetrics.Job.QSTrafficsData
import melnenix.SystemMetrics.Job.QSWifiData
import melnenix.TestModule.Interfaces.IQSSerialize
import melnenix.TestModule.Model.Exceptions.QSGenericError
import melnenix.TestModule.Model.QSBatteryPluggedSource
import melnenix.TestModule.Model.QSBatteryStatus
import melnenix.TestModule.Model.QSNetworkFamily
import melnenix.TestModule.Model.QSNetworkTechno
import melnenix.TestModule.Model.Translators.QSTechnoTranslator

@Entity(tableName = "qs_monitoring_log")
class QSMonitoringLog : IQSSerialize {

    /**
     * Starts as null so that Room assigns the key on insert, because autoGenerate is on.
     */
    @PrimaryKey(autoGenerate = true) var id: Long? = null

    // Common
    var date: Date? = null
    var eventName: String? = null
    var type: QSMonitoringLogType? = QSMonitoringLogType.timer

    // Cellular
    var cellularCid: Long? = 0
    /**
     * The cell id and area code start at 0, not null, so getSerialized sends 0 for both unless a
     * GSM cell location replaced them.
     */
    var cellularLac: Long? = 0
    var cellularMccmnc: String? = null
    var signalDbm: Int? = null
    /**
     * Holds the GSM bit error rate or the CDMA Ec/Io, depending on which cell location type
     * setEntities saw.
     */
    var signalQuality: Int? = null
    var lteRsrp: Int? = null
    var lteRsrq: Int? = null
    var lteRssnr: Int? = null
    var lteCqi: Int? = null

    // Location
    var locationGpsEnabled: Boolean? = false
    var locationLatitude: Double? = null
    var locationLongitude: Double? = null
    var locationSpeed: Double? = null
    var locationAccuracy: Double? = null
    var locationProvider: QSLocationProvider? = QSLocationProvider.unknown

    // Network
    var networkTechno: QSNetworkTechno? = QSNetworkTechno.notAvailable
    var networkType: QSNetworkFamily? = null
    var networkTechnoEnum: Int? = 0
    var networkTypeEnum: Int? = 0

    // Traffic
    var cellularDLTraffic: Long? = 0
    var cellularULTraffic: Long? = 0
    var wifiDLTraffic: Long? = 0
    var wifiULTraffic: Long? = 0
    /**
     * setEntities never fills the four delta fields, so the caller must assign them; otherwise
     * getSerialized sends 0.
     */
    var deltaDLCellularTraffic: Long? = 0
    var deltaULCellularTraffic: Long? = 0
    var deltaDLWifiTraffic: Long? = 0
    var deltaULWifiTraffic: Long? = 0

    var networkInternalIP: String? = null
    var sent: Boolean? = false
    var networkIsConnected: Boolean? = false
    var networkIsAvailable: Boolean? = false
    var networkState: NetworkInfo.State? = NetworkInfo.State.UNKNOWN
    var networkIsRoaming: Boolean? = false

    // WIFI
    var wifiEnabled: Boolean? = false
    var wifiSSID: String? = null
    var wifiBSSID: String? = null
    var wifiRssi: Int? = null

    // Battery
    var batteryLevel: Float = 0f
    var batteryStatus: QSBatteryStatus? = null
    var batteryPluggedSource: QSBatteryPluggedSource? = null

    var isFromTimer: Boolean = false;

    var idMonitoringSession: Long? = null

    /**
     * Adds the phone type name and the cell location's class as Crashlytics custom keys, which are
     * then attached to later reports. The !! needs a non-null cellLocation, and the only caller
     * runs this inside the branch that checks for that.
     */
    private fun addPhoneTypeLogs(cellularData: QSCellularData){
        val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
        firebaseCrashlytics.setCustomKey("Phone Type",getPhoneTypeName(cellularData.phoneType))
        firebaseCrashlytics.setCustomKey("Object Type",cellularData.cellLocation!!::class.toString())
    }

    /**
     * Each argument is optional, and a null argument leaves its group of fields unchanged. The
     * cell location's type picks the branch: GSM fills cid, lac, GSM signal and LTE values; CDMA
     * fills only signalDbm and signalQuality; any other non-null type ends the call early.
     */
    fun setEntities(cellular: QSCellularData? = null, location: QSGPSData? = null, wifi: QSWifiData? = null, network: QSNetworkData? = null, traffic: QSTrafficsData? = null, device: QSDeviceData? = null) {
        cellular?.let {
            if (cellular.cellLocation is GsmCellLocation) {
                val cell: GsmCellLocation? = cellular.cellLocation as GsmCellLocation
                cellularCid = cell?.cid?.toLong()
                cellularLac = cell?.lac?.toLong()

                cellular.signalStrength?.let {
                    // Each reading is either a QSGenericError, stored as null so that
                    // getSerialized leaves its key out, or an Int. For example, an error in
                    // lteRsrq gives no "lteRsrq" entry.
                    signalDbm = if (cellular.signalStrength!!.gsmDbm is QSGenericError) null else cellular.signalStrength!!.gsmDbm as Int
                    signalQuality = if (cellular.signalStrength!!.gsmBitErrorRate is QSGenericError) null else cellular.signalStrength!!.gsmBitErrorRate as Int
                    lteRsrp = if (cellular.signalStrength!!.lteRsrp is QSGenericError) null else cellular.signalStrength!!.lteRsrp as Int
                    lteRsrq = if (cellular.signalStrength!!.lteRsrq is QSGenericError) null else cellular.signalStrength!!.lteRsrq as Int
                    lteRssnr = if (cellular.signalStrength!!.lteRssnr is QSGenericError) null else cellular.signalStrength!!.lteRssnr as Int
                    lteCqi = if (cellular.signalStrength!!.lteCqi is QSGenericError) null else cellular.signalStrength!!.lteCqi as Int
                }
            } else if (cellular.cellLocation is CdmaCellLocation){
                cellular.signalStrength?.let {
                    // The CDMA branch reads the CDMA dBm and Ec/Io and does not touch cid, lac or
                    // the LTE fields, so those keep their earlier values.
                    signalDbm = if (cellular.signalStrength!!.cdmaDbm is QSGenericError) null else cellular.signalStrength!!.cdmaDbm as Int
                    signalQuality = if (cellular.signalStrength!!.cdmaEcio is QSGenericError) null else cellular.signalStrength!!.cdmaEcio as Int
                }
            } else if (cellular.cellLocation != null) {
                // Unsupported cell location: report the phone type and skip the remaining data.
                // (With no cell location at all, as without the location permission, only the
                // cell fields stay empty.)
                addPhoneTypeLogs(cellular)
                // This early exit also leaves the device, location, wifi, network and traffic
                // fields as they were, even when those arguments were passed.
                return
            }
        }
        device?.let {
            // The SIM operator string from the device snapshot becomes the mccmnc column.
            cellularMccmnc = device.telephonyManagerSimOperator as String
            batteryLevel = device.batteryLevel
            batteryPluggedSource = device.batteryPluggedSource
            batteryStatus = device.batteryStatus
        }
        location?.let {
            locationLatitude = location.latitude
            locationLongitude = location.longitude
            locationAccuracy = location.accuracy
            locationSpeed = location.speed
            locationGpsEnabled = location.isGpsEnabled
            locationProvider = location.provider
        }
        wifi?.let {
            wifiEnabled = wifi.wifiEnabled
            // wifiEnabled is copied as is, while an error in RSSI, SSID or BSSID becomes null.
            wifiRssi = if (wifi.wifiRssi is QSGenericError) null else wifi.wifiRssi as Int
            wifiSSID = if (wifi.wifiSsid is QSGenericError) null else wifi.wifiSsid as String
            wifiBSSID = if (wifi.wifiBSSID is QSGenericError) null else wifi.wifiBSSID as String?
        }
        network?.let {
            // Errors in techno and type fall back to notAvailable and unknownFamily, not null, so
            // both fields stay set. An error in the state becomes null, and getSerialized then
            // leaves "state" out.
            networkTechno = if (network.techno is QSGenericError) QSNetworkTechno.notAvailable else network.techno as QSNetworkTechno?
            networkType = if (network.type is QSGenericError) QSNetworkFamily.unknownFamily else network.type as QSNetworkFamily
            // The internal IP is stored but is not part of getSerialized's output.
            networkInternalIP = network.internalIp as String?
            networkIsAvailable = network.available
            networkIsConnected = network.connected
            networkIsRoaming = network.networkIsRoaming
            networkState = if (network.networkInfoState is QSGenericError) null else network.networkInfoState as NetworkInfo.State?
        }
        traffic?.let {
            // Only the running totals are copied here; the delta fields stay for the caller to
            // compute.
            cellularDLTraffic = traffic.cellularDownloadTraffic
            cellularULTraffic = traffic.cellularUploadTraffic
            wifiDLTraffic = traffic.wifiDownloadTraffic
            wifiULTraffic = traffic.wifiUploadTraffic
        }
    }

    /**
     * Builds the top-level map under the keys date, extra, type, location, network, cellular, wifi
     * and device. Most nullable sub-values are added only when they are non-null, but mccmnc, the
     * deltas and extra are always added.
     */
    override fun getSerialized(): HashMap<String, Any?> {
        val params = HashMap<String, Any?>(1)
        date?.let{
            // Without a date the "date" key is missing and an error is logged, but serialization
            // goes on.
            params["date"] = QSDataCollectorDefaults.formattedDate(it)
        } ?: run {
            Log.e(TAG,"error : no start date for monitoringLog")
        }

        params["extra"] = eventName
        params["type"] = type

        // A location map is added only when GPS is enabled is true; when it is false or null,
        // "location" is missing, even if coordinates were stored.
        locationGpsEnabled?.let{
            if(it) {
                val loc = HashMap<String, Any?>(7)
                loc["latitude"] = locationLatitude
                loc["longitude"] = locationLongitude
                loc["accuracy"] = locationAccuracy
                loc["speed"] = locationSpeed
                loc["provider"] = locationProvider
                params["location"] = loc
            }
        }

        val net = HashMap<String, Any?>(7)
        networkTechno?.let{
            // The stored techno enum's value goes through QSTechnoTranslator before it is sent.
            net["techno"] = QSTechnoTranslator.convert(it.value)
        }

        networkIsConnected?.let{
            net["connected"] = it
        }

        networkIsAvailable?.let{
            net["available"] = it
        }

        networkState?.let{ net["state"] = it }

        // The deltas are always written, even when they are 0 or null.
        net["deltaDLCellularTraffic"] = deltaDLCellularTraffic
        net["deltaULCellularTraffic"] = deltaULCellularTraffic
        net["deltaDLWifiTraffic"] = deltaDLWifiTraffic
        net["deltaULWifiTraffic"] = deltaULWifiTraffic
        params["network"] = net

        val cell = HashMap<String, Any?>(8)
        // mccmnc is always written, even as null, unlike the other cellular keys.
        cell["mccmnc"] = cellularMccmnc

        cellularLac?.let {
            cell["lac"] = it
        }

        cellularCid?.let {
            cell["cid"] = it
        }

        lteCqi?.let {
            cell["lteCqi"] = it
        }

        lteRsrp?.let {
            cell["lteRsrp"] = it
        }

        lteRsrq?.let {
            cell["lteRsrq"] = it
        }

        lteRssnr?.let {
            cell["lteRssnr"] = it
        }

        signalDbm?.let {
            cell["signal_dbm"] = it
        }

        signalQuality?.let {
            cell["signal_quality"] = it
        }

        // The roaming flag goes under "cellular", not "network".
        networkIsRoaming?.let {
            cell["isRoaming"] = it
        }

        params["cellular"] = cell

        val wifi = HashMap<String, Any?>(4)
        // When Wi-Fi is enabled, the map holds "enabled" true plus any non-null ssid, bssid and
        // rssi. When it is false or null, the map is just enabled=false; for example, an SSID
        // stored while Wi-Fi is disabled is not sent.
        wifiEnabled?.let {
            if(it) {
                wifiSSID?.let { value ->
                    wifi["ssid"] = value
                }

                wifiBSSID?.let { value ->
                    wifi["bssid"] = value
                }

                wifiRssi?.let { value ->
                    wifi["rssi"] = value
                }

                wifi["enabled"] = wifiEnabled
            } else {
                wifi["enabled"] = false
            }
        } ?: run {
            wifi["enabled"] = false
        }

        params["wifi"] = wifi

        val dev = HashMap<String, Any?>(1)
        // Only the battery level is sent; battery status and plugged source are stored but not
        // serialized.
        dev["batteryLevel"] = batteryLevel

        params["device"] = dev
        
        return params
    }

    /**
     * Maps the phone type codes 0 to 3 to labels and any other value to "UNKNOWN"; for example, 2
     * gives "CDMA" and 7 gives "UNKNOWN".
     */
    private fun getPhoneTypeName(phoneType: Int): String {
        when(phoneType){
            0 -> return "NONE"
            1 -> return "GSM"
            2 -> return "CDMA"
            3 -> return "SIP"
        }
        return "UNKNOWN"
    }

    companion object {
        /**
         * Tag for the missing-date error logged by getSerialized.
         */
        private const val TAG: String = "QSMonitoringLog"
    }

}
