/*
 * Holds one test row and converts it in three directions. setMetrics copies a finished
 * QSTestMetrics into the columns, and finalMetrics rebuilds one from them, turning missing numbers
 * into zero. getSerialized turns the row into the nested map uploaded with its cycle. The ipgeoloc
 * setter and addTechno change stored columns as a side effect, so the row has to be written after
 * they run for their effect to persist. The putIfValue helper at the end is also used by QSTrace.
 */
package melnenix.Database.room.Entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.io.Serializable
import java.util.Date
import melnenix.Collector.QSDataCollectorDefaults
import melnenix.TestModule.Interfaces.IQSSerialize
import melnenix.TestModule.Model.QSActionType
import melnenix.TestModule.Model.QSIPGeoloc
import melnenix.TestModule.Model.QSNetworkFamily
import melnenix.TestModule.Model.QSOverrideNetworkType
import melnenix.TestModule.Model.QSTestMetrics
import melnenix.TestModule.Model.QSTestStatus

/**
 * One executed action of a cycle (idCycle = QSCycle.id): its results and the radio, location and
 * Wi-Fi snapshot taken with it. Table and columns are those of the checked-in QSTestDao_Impl,
 * which reads and writes this class through its getters and setters.
 *
 * A test whose startDate is null never started (the upload purges it); a cycle is complete when
 * it has tests and each of them has a startDate and an endDate (QSCycleDao).
 * Durations are in milliseconds, traffic in bytes. [allTechnos] is a bit set of the network
 * families seen during the test (bit = 1 shl QSNetworkFamily.value), read as a set through
 * [allTechnosSet].
 */
@Entity(tableName = "QSTest")
class QSTest : IQSSerialize, Serializable {

    /**
     * Filled by setMetrics; finalMetrics substitutes Date(0), the epoch, when it is null, so a
     * rebuilt QSTestMetrics always has a start.
     */
    var startDate: Date? = null
    var initializedDate: Date? = null
    var launchDate: Date? = null
    /**
     * Written only by setMetrics, and only when the metrics carry an end time above zero;
     * otherwise it keeps what it held, and while it is null the cycle stays incomplete.
     */
    var endDate: Date? = null
    /**
     * Uploaded as its enum constant name under "status".
     */
    var status: QSTestStatus? = null
    /**
     * Bytes moved by the test itself, copied from dataTransfered and uploaded as "traffic".
     */
    var testTraffic: Long? = null
    var actionConfigId: Long? = null
    var comment: String? = null
    /**
     * Lag count and lag duration come from the metrics' lagCount and lagDuration; finalMetrics
     * reads them back as 0 when null.
     */
    var streamLagCount: Int? = null
    var streamLagDuration: Long? = null
    var screenshot: String? = null
    var extension: String? = null

    // Cellular
    var cellularCid: Int? = null
    var cellularLac: Int? = null
    var signalDbm: Int? = null
    var signalQuality: Int? = null
    /**
     * These columns carry explicit snake_case names: renaming a property leaves its column alone,
     * while editing a name here must be matched by the table and queries of QSTestDao_Impl.
     */
    @ColumnInfo(name = "cellular_lte_rsrp") var cellularLteRsrp: Int? = null
    @ColumnInfo(name = "cellular_lte_rsrq") var cellularLteRsrq: Int? = null
    @ColumnInfo(name = "cellular_lte_rssnr") var cellularLteRssnr: Int? = null
    @ColumnInfo(name = "cellular_lte_cqi") var cellularLteCqi: Int? = null
    @ColumnInfo(name = "cellular_lte_signal_strength") var cellularLteSignalStrength: Int? = null
    @ColumnInfo(name = "cellular_lte_dbm") var cellularLteDbm: Int? = null
    @ColumnInfo(name = "cellular_lte_asu") var cellularLteAsu: Int? = null
    @ColumnInfo(name = "cellular_lte_level") var cellularLteLevel: Int? = null
    @ColumnInfo(name = "cellular_nr_asu") var cellularNrAsu: Int? = null
    @ColumnInfo(name = "cellular_nr_level") var cellularNrLevel: Int? = null
    @ColumnInfo(name = "cellular_nr_dbm") var cellularNrDbm: Int? = null
    @ColumnInfo(name = "cellular_nr_csi_rsrp") var cellularNrCsiRsrp: Int? = null
    @ColumnInfo(name = "cellular_nr_csi_rsrq") var cellularNrCsiRsrq: Int? = null
    @ColumnInfo(name = "cellular_gsm_dbm") var cellularGsmDbm: Int? = null
    @ColumnInfo(name = "cellular_nr_csi_sinr") var cellularNrCsiSinr: Int? = null
    @ColumnInfo(name = "cellular_nr_ss_rsrp") var cellularNrSsRsrp: Int? = null
    @ColumnInfo(name = "cellular_nr_ss_rsrq") var cellularNrSsRsrq: Int? = null
    @ColumnInfo(name = "cellular_nr_ss_sinr") var cellularNrSsSinr: Int? = null
    @ColumnInfo(name = "cellular_gsm_asu") var cellularGsmAsu: Int? = null
    @ColumnInfo(name = "cellular_gsm_level") var cellularGsmLevel: Int? = null
    @ColumnInfo(name = "cellular_arfcn") var cellularArfcn: Int? = null
    /**
     * Uploaded by enum constant name as "override_network_type" in the cellular section.
     */
    @ColumnInfo(name = "cellular_override_network_type") var cellularOverrideNetworkType: QSOverrideNetworkType? = null
    @ColumnInfo(name = "cellular_pci") var cellularPci: Int? = null
    /**
     * Uploaded through its serialized value, so the "mccmnc" key disappears from the cellular
     * section while the switch is off.
     */
    var cellularMccmnc: QSSwitchable? = null

    // Location
    var locationLatitude: Double? = null
    var locationLongitude: Double? = null
    var locationCity: String? = null
    var locationCountry: String? = null
    /**
     * The ipgeoloc setter fills this only while it is still null, so a code set beforehand wins
     * over the IP geolocation.
     */
    var locationCountryCode: String? = null
    var locationCounty: String? = null
    var locationPostalCode: String? = null
    var locationState: String? = null
    var ispIp: String? = null
    var locationAmplitude: Double? = null
    var locationAvgSpeed: Double? = null
    var locationBestAccuracy: Double? = null
    var locationWorstAccuracy: Double? = null
    /**
     * Non-null, so the location section always carries "enabled", even as false; putIfValue drops
     * only nulls.
     */
    var locationEnabled: Boolean = false

    // Network
    var networkQSGlobalTraffic: Long? = null
    /**
     * Null means no family was recorded: allTechnosSet then returns null and "technos" is left
     * out, whereas 0 yields an empty list.
     */
    var allTechnos: Int? = null
    var externalIP: String? = null
    /**
     * Stored in the network_signal column and uploaded as "signal" in the network section.
     */
    @ColumnInfo(name = "network_signal") var signal: String? = null

    // Wi-Fi
    var wifiSSID: QSSwitchable? = null
    var wifiBSSID: QSSwitchable? = null
    var wifiRssi: Int? = null
    /**
     * Always present in the wifi section, like locationEnabled.
     */
    var wifiEnabled: Boolean = false
    var wifiLinkSpeed: Int? = null
    var wifiLinkSpeedUnit: String? = null
    var wifiChannelFrequency: Int? = null
    var wifiDeviceMac: String? = null
    var wifiRouterMac: String? = null
    var wifiHiddenSsid: Boolean? = null
    var wifiNetworkId: Int? = null
    var wifiSecurityKey: String? = null
    var wifiVenueName: String? = null
    var wifiCenterFreq0: Int? = null
    var wifiCenterFreq1: Int? = null
    var wifiCarrierName: String? = null
    /**
     * Uploaded as its stringValue, not as a number.
     */
    var wifiBandwidth: QSWifiBandWidth? = null
    var wifiDhcpDns1: String? = null
    var wifiDhcpDns2: String? = null
    var wifiDhcpDefaultGateway: String? = null
    /**
     * Uploaded as "dhcp_ip_address"; the server address likewise goes out as
     * "dhcp_server_address".
     */
    var wifiDhcpIpAdress: String? = null
    var wifiDhcpLeaseDuration: String? = null
    var wifiDhcpNetMask: String? = null
    var wifiDhcpServerAdress: String? = null

    /**
     * The two link bandwidths and isRoaming go to the network section; channelNumber and
     * cellBandwidths go to the cellular section.
     */
    @ColumnInfo(name = "link_ds_bandwidth_kbps") var linkDownStreamBandwidthKbps: Int? = null
    @ColumnInfo(name = "link_us_bandwidth_kbps") var linkUpStreamBandwidthKbps: Int? = null
    @ColumnInfo(name = "is_roaming") var isRoaming: Boolean? = null
    @ColumnInfo(name = "channel_number") var channelNumber: Int? = null
    @ColumnInfo(name = "cell_bandwidths") var cellBandwidths: String? = null
    /**
     * The only entry of the "device" section.
     */
    @ColumnInfo(name = "battery_level") var batteryLevel: Float? = null
    /**
     * Comes from metrics.packetLoss; finalMetrics reads a null back as 0f.
     */
    @ColumnInfo(name = "packet_loss") var packetLoss: Float? = null

    /** Row id of the cycle (QSCycle.id). */
    @ColumnInfo(name = "id_cycle") var idCycle: Long? = null
    /**
     * Uploaded as its enum constant name under "action".
     */
    var action: QSActionType? = null
    var url: String? = null

    /**
     * The id stays null until insert, which lets Room generate it; a value set beforehand is
     * stored as given.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null
    /**
     * Both durations are milliseconds; finalMetrics reads a null as 0.
     */
    var totalDuration: Long? = null
    var launchDuration: Long? = null

    /** The traces of the test, when the reader loaded them (uploaded with the test). */
    @Ignore
    var traces: List<QSTrace>? = null

    /** IP geolocation of the cycle, set by QSCycle.setIpGeoloc (stored: its country code). */
    @Ignore
    var ipgeoloc: QSIPGeoloc? = null
        set(value) {
            field = value
            // The backing field always takes the new value, even null, but the stored column
            // changes only when the geolocation has a country code and locationCountryCode is
            // still null; clearing ipgeoloc never clears the code.
            value?.countryCode?.let { locationCountryCode = locationCountryCode ?: it }
        }

    /** The network families seen during the test, from the [allTechnos] bit set; null when unknown. */
    val allTechnosSet: Set<QSNetworkFamily>?
        get() {
            // Returning null for a missing mask keeps "unknown" apart from "none seen", which is
            // mask 0 and gives an empty set.
            val mask = allTechnos ?: return null
            // Each family is tested against its own bit: with mask 5 (binary 101), the families
            // whose value is 0 or 2 are in the set. Family values must stay below 32, since an Int
            // shift uses only the low five bits of its count.
            return QSNetworkFamily.values().filter { mask and (1 shl it.value) != 0 }.toSet()
        }

    /** Adds a family to the [allTechnos] bit set. */
    fun addTechno(family: QSNetworkFamily) {
        // Setting the bit is idempotent: starting from null, adding a family with value 3 gives 8,
        // and adding it again leaves 8.
        allTechnos = (allTechnos ?: 0) or (1 shl family.value)
    }

    /**
     * Copies the results of a finished test into the columns ([finalMetrics] reads them back):
     * elapsedTime → totalDuration, launchDuration, dataTransfered → testTraffic,
     * deviceDataTransfered → networkQSGlobalTraffic, lag count and duration, packet loss, comment,
     * and the start, initialized, launch and end dates.
     */
    fun setMetrics(metrics: QSTestMetrics) {
        startDate = metrics.startDate
        initializedDate = metrics.initializedDate
        launchDate = metrics.launchDate
        // A zero end time means the test did not end, so the old endDate is kept rather than set
        // to the epoch; because finalMetrics writes 0 for a null endDate, feeding its result back
        // here leaves endDate unchanged.
        if (metrics.endTimeInMillis > 0) endDate = Date(metrics.endTimeInMillis)
        totalDuration = metrics.elapsedTime
        launchDuration = metrics.launchDuration
        testTraffic = metrics.dataTransfered
        networkQSGlobalTraffic = metrics.deviceDataTransfered
        streamLagCount = metrics.lagCount
        streamLagDuration = metrics.lagDuration
        packetLoss = metrics.packetLoss
        comment = metrics.testComment
    }

    /**
     * The results of the test rebuilt from the columns (the reverse of [setMetrics]); its
     * averageBitrate is testTraffic (or the global traffic) over totalDuration. The
     * initialisation delay is not stored; it follows from the stored initialized date.
     */
    val finalMetrics: QSTestMetrics
        get() {
            // QSTestMetrics is built from a start Date, so a test that never started gets the
            // epoch here instead of failing.
            val metrics = QSTestMetrics(startDate ?: Date(0))
            metrics.initializedDate = initializedDate
            metrics.launchDate = launchDate
            metrics.endTimeInMillis = endDate?.time ?: 0L
            metrics.elapsedTime = totalDuration ?: 0L
            metrics.launchDuration = launchDuration ?: 0L
            metrics.dataTransfered = testTraffic ?: 0L
            metrics.deviceDataTransfered = networkQSGlobalTraffic ?: 0L
            metrics.lagCount = streamLagCount ?: 0
            metrics.lagDuration = streamLagDuration ?: 0L
            metrics.packetLoss = packetLoss ?: 0f
            metrics.testComment = comment
            return metrics
        }

    /**
     * The test as uploaded inside its cycle ("tests" of the cycle JSON): keys with a null value
     * are left out; dates use QSDataCollectorDefaults.serverDateFormat; "traces" is present when
     * the traces were loaded.
     */
    override fun getSerialized(): HashMap<String, Any?> {
        // Scalar keys sit at the top level; the grouped readings go into the nested maps below.
        val json = HashMap<String, Any?>()
        json.putIfValue("action", action?.name)
        json.putIfValue("status", status?.name)
        json.putIfValue("url", url)
        json.putIfValue("action_config_id", actionConfigId)
        // All four dates go through QSDataCollectorDefaults.formattedDate, so they are strings in
        // the map, not Date objects.
        json.putIfValue("start_date", startDate?.let { QSDataCollectorDefaults.formattedDate(it) })
        json.putIfValue("initialized_date", initializedDate?.let { QSDataCollectorDefaults.formattedDate(it) })
        json.putIfValue("launch_date", launchDate?.let { QSDataCollectorDefaults.formattedDate(it) })
        json.putIfValue("end_date", endDate?.let { QSDataCollectorDefaults.formattedDate(it) })
        json.putIfValue("total_duration", totalDuration)
        json.putIfValue("launch_duration", launchDuration)
        json.putIfValue("traffic", testTraffic)
        json.putIfValue("global_traffic", networkQSGlobalTraffic)
        json.putIfValue("lag_count", streamLagCount)
        json.putIfValue("lag_duration", streamLagDuration)
        json.putIfValue("packet_loss", packetLoss)
        json.putIfValue("comment", comment)
        json.putIfValue("screenshot", screenshot)
        json.putIfValue("extension", extension)

        // The section maps are assigned directly rather than through putIfValue, so "location",
        // "network", "cellular", "wifi" and "device" are always present, possibly empty: with
        // batteryLevel null, "device" is an empty map.
        json["location"] = HashMap<String, Any?>().apply {
            putIfValue("enabled", locationEnabled)
            putIfValue("latitude", locationLatitude)
            putIfValue("longitude", locationLongitude)
            putIfValue("city", locationCity)
            putIfValue("country", locationCountry)
            putIfValue("country_code", locationCountryCode)
            putIfValue("county", locationCounty)
            putIfValue("postal_code", locationPostalCode)
            putIfValue("state", locationState)
            putIfValue("amplitude", locationAmplitude)
            putIfValue("avg_speed", locationAvgSpeed)
            putIfValue("best_accuracy", locationBestAccuracy)
            putIfValue("worst_accuracy", locationWorstAccuracy)
        }
        json["network"] = HashMap<String, Any?>().apply {
            putIfValue("external_ip", externalIP)
            putIfValue("ispip", ispIp)
            putIfValue("signal", signal)
            // Families become strings through QSNetworkFamily.getStringFromFamily; the list
            // follows the set's order, which is the enum order of values().
            putIfValue("technos", allTechnosSet?.map { QSNetworkFamily.getStringFromFamily(it) })
            putIfValue("is_roaming", isRoaming)
            putIfValue("link_ds_bandwidth_kbps", linkDownStreamBandwidthKbps)
            putIfValue("link_us_bandwidth_kbps", linkUpStreamBandwidthKbps)
        }
        json["cellular"] = HashMap<String, Any?>().apply {
            putIfValue("cid", cellularCid)
            putIfValue("lac", cellularLac)
            putIfValue("mccmnc", cellularMccmnc?.serialized)
            putIfValue("signal_dbm", signalDbm)
            putIfValue("signal_quality", signalQuality)
            putIfValue("lte_rsrp", cellularLteRsrp)
            putIfValue("lte_rsrq", cellularLteRsrq)
            putIfValue("lte_rssnr", cellularLteRssnr)
            putIfValue("lte_cqi", cellularLteCqi)
            putIfValue("lte_signal_strength", cellularLteSignalStrength)
            putIfValue("lte_dbm", cellularLteDbm)
            putIfValue("lte_asu", cellularLteAsu)
            putIfValue("lte_level", cellularLteLevel)
            putIfValue("nr_asu", cellularNrAsu)
            putIfValue("nr_level", cellularNrLevel)
            putIfValue("nr_dbm", cellularNrDbm)
            putIfValue("nr_csi_rsrp", cellularNrCsiRsrp)
            putIfValue("nr_csi_rsrq", cellularNrCsiRsrq)
            putIfValue("nr_csi_sinr", cellularNrCsiSinr)
            putIfValue("nr_ss_rsrp", cellularNrSsRsrp)
            putIfValue("nr_ss_rsrq", cellularNrSsRsrq)
            putIfValue("nr_ss_sinr", cellularNrSsSinr)
            putIfValue("gsm_dbm", cellularGsmDbm)
            putIfValue("gsm_asu", cellularGsmAsu)
            putIfValue("gsm_level", cellularGsmLevel)
            putIfValue("arfcn", cellularArfcn)
            putIfValue("pci", cellularPci)
            putIfValue("override_network_type", cellularOverrideNetworkType?.name)
            putIfValue("channel_number", channelNumber)
            putIfValue("cell_bandwidths", cellBandwidths)
        }
        json["wifi"] = HashMap<String, Any?>().apply {
            putIfValue("enabled", wifiEnabled)
            putIfValue("ssid", wifiSSID?.serialized)
            putIfValue("bssid", wifiBSSID?.serialized)
            putIfValue("rssi", wifiRssi)
            putIfValue("link_speed", wifiLinkSpeed)
            putIfValue("link_speed_unit", wifiLinkSpeedUnit)
            putIfValue("channel_frequency", wifiChannelFrequency)
            putIfValue("device_mac", wifiDeviceMac)
            putIfValue("router_mac", wifiRouterMac)
            putIfValue("hidden_ssid", wifiHiddenSsid)
            putIfValue("network_id", wifiNetworkId)
            putIfValue("security_key", wifiSecurityKey)
            putIfValue("venue_name", wifiVenueName)
            putIfValue("center_freq0", wifiCenterFreq0)
            putIfValue("center_freq1", wifiCenterFreq1)
            putIfValue("carrier_name", wifiCarrierName)
            putIfValue("bandwidth", wifiBandwidth?.stringValue)
            putIfValue("dhcp_dns1", wifiDhcpDns1)
            putIfValue("dhcp_dns2", wifiDhcpDns2)
            putIfValue("dhcp_default_gateway", wifiDhcpDefaultGateway)
            putIfValue("dhcp_ip_address", wifiDhcpIpAdress)
            putIfValue("dhcp_lease_duration", wifiDhcpLeaseDuration)
            putIfValue("dhcp_net_mask", wifiDhcpNetMask)
            putIfValue("dhcp_server_address", wifiDhcpServerAdress)
        }
        json["device"] = HashMap<String, Any?>().apply { putIfValue("battery_level", batteryLevel) }
        // Only traces the reader loaded are sent, each mapped through its own serialized map; an
        // empty list still yields "traces": [].
        traces?.let { list -> json["traces"] = list.map { it.serialized } }
        return json
    }

    /**
     * Lists only the ids, action, status, dates, total duration and traffic, not the radio
     * readings.
     */
    override fun toString(): String =
        "QSTest(id=$id, idCycle=$idCycle, action=$action, status=$status, startDate=$startDate, endDate=$endDate, " +
            "totalDuration=$totalDuration, testTraffic=$testTraffic)"
}

/** Puts the value under the key unless it is null. */
internal fun HashMap<String, Any?>.putIfValue(key: String, value: Any?) {
    // Only null is dropped: false, 0 and empty strings or collections are kept, which is why the
    // Boolean flags always appear.
    if (value != null) this[key] = value
}
