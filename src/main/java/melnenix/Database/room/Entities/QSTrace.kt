/*
 * Describes one trace row for Room and turns it into the nested map uploaded under "traces" of its
 * test. That DAO passes the column values to the primary constructor by position, so adding,
 * removing or reordering a parameter must be matched there. getSerialized groups the fields into
 * cellular, location, network and wifi maps, keeping the date, event, tag and streaming fields at
 * the top level. It skips nulls through putIfValue from QSTest.kt.
 */
package melnenix.Database.room.Entities

import android.net.NetworkInfo
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable
import java.util.Date
import melnenix.Collector.QSDataCollectorDefaults
import melnenix.SystemMetrics.Job.NRState
import melnenix.SystemMetrics.Job.QSLocationProvider
import melnenix.TestModule.Interfaces.IQSSerialize
import melnenix.TestModule.Model.QSNetworkFamily
import melnenix.TestModule.Model.QSNetworkTechno
import melnenix.TestModule.Model.QSOverrideNetworkType

/**
 * One sample of radio, location, network, traffic and Wi-Fi state taken during a test
 * (idTest = QSTest.id), periodically or on an event. Table and columns are those of the
 * checked-in QSTraceDao_Impl, which builds a trace with the constructor below (all 92 columns
 * but the id, in column order) and then sets the id. Traffic is in bytes.
 */
@Entity(tableName = "QSTrace")
data class QSTrace(
    var date: Date? = null,
    var eventName: String? = null,
    var tag: Int? = null,
    var cellularCid: Int? = null,
    var cellularLac: Int? = null,
    var cellularMccmnc: String? = null,
    var signalDbm: Int? = null,
    var signalQuality: Int? = null,
    var lteRsrp: Int? = null,
    var lteRsrq: Int? = null,
    var lteRssnr: Int? = null,
    var lteCqi: Int? = null,
    var lteDbm: Int? = null,
    var lteAsu: Int? = null,
    var lteLevel: Int? = null,
    var nrAsu: Int? = null,
    var nrLevel: Int? = null,
    var nrDbm: Int? = null,
    var nrCsiRsrp: Int? = null,
    var nrCsiRsrq: Int? = null,
    var nrCsiSinr: Int? = null,
    var nrSsRsrp: Int? = null,
    var nrSsRsrq: Int? = null,
    var nrSsSinr: Int? = null,
    var gsmAsu: Int? = null,
    var gsmLevel: Int? = null,
    var lteSignalStrength: Int? = null,
    var gsmBitErrorRate: Int? = null,
    var gsmDbm: Int? = null,
    var cdmaDbm: Int? = null,
    var cdmaEcio: Int? = null,
    var evdoDbm: Int? = null,
    var evdoEcio: Int? = null,
    var evdoSnr: Int? = null,
    var tdScdmaRscp: Int? = null,
    var gsmSignalStrength: Int? = null,
    var nrState: NRState? = null,
    var overrideNetworkType: QSOverrideNetworkType? = null,
    var linkDownstreamBandwidth: Int? = null,
    var linkUpstreamBandwidth: Int? = null,
    var isRoaming: Boolean? = null,
    var channelNumber: Int? = null,
    var cellBandwidths: String? = null,
    var locationGpsEnabled: Boolean? = null,
    var locationLatitude: Double? = null,
    var locationLongitude: Double? = null,
    var locationSpeed: Double? = null,
    var locationAccuracy: Double? = null,
    var locationProvider: QSLocationProvider? = null,
    var networkTechno: QSNetworkTechno? = null,
    var networkType: QSNetworkFamily? = null,
    var networkTechnoEnum: Int? = null,
    var networkTypeEnum: Int? = null,
    var networkGlobalDLTraffic: Long? = null,
    var networkGlobalULTraffic: Long? = null,
    var testTraffic: Long? = null,
    var networkInternalIP: String? = null,
    var networkIsConnected: Boolean? = null,
    var networkIsAvailable: Boolean? = null,
    var networkState: NetworkInfo.State? = null,
    var networkIsRoaming: Boolean? = null,
    var wifiEnabled: Boolean = false,
    var wifiSSID: String? = null,
    var wifiBSSID: String? = null,
    var wifiRssi: Int? = null,
    var wifiLinkSpeed: Int? = null,
    var wifiLinkSpeedUnit: String? = null,
    var wifiChannelFrequency: Int? = null,
    var wifiDeviceMac: String? = null,
    var wifiRouterMac: String? = null,
    var wifiHiddenSsid: Boolean? = null,
    var wifiNetworkId: Int? = null,
    var wifiSecurityKey: String? = null,
    var wifiVenueName: String? = null,
    var wifiCenterFreq0: Int? = null,
    var wifiCenterFreq1: Int? = null,
    var wifiCarrierName: String? = null,
    var wifiBandWidth: Int? = null,
    var wifiDhcpDns1: String? = null,
    var wifiDhcpDns2: String? = null,
    var wifiDhcpDefaultGateway: String? = null,
    var wifiDhcpIpAdress: String? = null,
    var wifiDhcpLeaseDuration: String? = null,
    var wifiDhcpNetMask: String? = null,
    var wifiDhcpServerAdress: String? = null,
    @ColumnInfo(name = "cellular_arfcn") var arfcn: Int? = null,
    @ColumnInfo(name = "cellular_pci") var pci: Int? = null,
    @ColumnInfo(name = "cellular_bands") var bands: String? = null,
    @ColumnInfo(name = "cellular_bandwidth") var bandWidth: Int? = null,
    var streamingState: String? = null,
    var streamingQuality: String? = null,
    @ColumnInfo(name = "id_test") var idTest: Long? = null
) : IQSSerialize, Serializable {

    // Declared in the body rather than the constructor, so the data-class equals, hashCode,
    // toString and copy ignore it: two samples with equal readings compare equal whatever their
    // ids, and copy() yields a null id that Room replaces with a new one on insert.
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null

    /** The trace as uploaded inside its test ("traces" of the test JSON); null values are left out. */
    override fun getSerialized(): HashMap<String, Any?> {
        // The top-level keys are date, event, tag and the two streaming fields; everything else is
        // grouped into four section maps that are always present, each possibly empty.
        val json = HashMap<String, Any?>()
        // Formatted the same way as the test's dates, with QSDataCollectorDefaults.formattedDate.
        json.putIfValue("date", date?.let { QSDataCollectorDefaults.formattedDate(it) })
        json.putIfValue("event", eventName)
        json.putIfValue("tag", tag)
        // The cellular map gathers LTE, NR, GSM, CDMA, EVDO and TD-SCDMA readings under lower-case
        // keys; a reading that was not recorded leaves no key at all rather than a null entry.
        json["cellular"] = HashMap<String, Any?>().apply {
            putIfValue("cid", cellularCid)
            putIfValue("lac", cellularLac)
            // Sent as stored: here the MCC-MNC, like the Wi-Fi SSID and BSSID below, is a plain
            // String rather than a QSSwitchable, so no enabled switch applies to it in the trace.
            putIfValue("mccmnc", cellularMccmnc)
            putIfValue("signal_dbm", signalDbm)
            putIfValue("signal_quality", signalQuality)
            putIfValue("lte_rsrp", lteRsrp)
            putIfValue("lte_rsrq", lteRsrq)
            putIfValue("lte_rssnr", lteRssnr)
            putIfValue("lte_cqi", lteCqi)
            putIfValue("lte_dbm", lteDbm)
            putIfValue("lte_asu", lteAsu)
            putIfValue("lte_level", lteLevel)
            putIfValue("lte_signal_strength", lteSignalStrength)
            putIfValue("nr_asu", nrAsu)
            putIfValue("nr_level", nrLevel)
            putIfValue("nr_dbm", nrDbm)
            putIfValue("nr_csi_rsrp", nrCsiRsrp)
            putIfValue("nr_csi_rsrq", nrCsiRsrq)
            putIfValue("nr_csi_sinr", nrCsiSinr)
            putIfValue("nr_ss_rsrp", nrSsRsrp)
            putIfValue("nr_ss_rsrq", nrSsRsrq)
            putIfValue("nr_ss_sinr", nrSsSinr)
            putIfValue("gsm_asu", gsmAsu)
            putIfValue("gsm_level", gsmLevel)
            putIfValue("gsm_bit_error_rate", gsmBitErrorRate)
            putIfValue("gsm_dbm", gsmDbm)
            putIfValue("gsm_signal_strength", gsmSignalStrength)
            putIfValue("cdma_dbm", cdmaDbm)
            putIfValue("cdma_ecio", cdmaEcio)
            putIfValue("evdo_dbm", evdoDbm)
            putIfValue("evdo_ecio", evdoEcio)
            putIfValue("evdo_snr", evdoSnr)
            putIfValue("td_scdma_rscp", tdScdmaRscp)
            // Enum readings such as nrState and overrideNetworkType are sent by constant name, so
            // renaming a constant changes the uploaded text.
            putIfValue("nr_state", nrState?.name)
            putIfValue("override_network_type", overrideNetworkType?.name)
            putIfValue("is_roaming", isRoaming)
            putIfValue("channel_number", channelNumber)
            putIfValue("cell_bandwidths", cellBandwidths)
            // arfcn, pci, bands and bandWidth live in columns prefixed with cellular_, yet their
            // upload keys have no prefix.
            putIfValue("arfcn", arfcn)
            putIfValue("pci", pci)
            putIfValue("bands", bands)
            putIfValue("bandwidth", bandWidth)
        }
        // Unlike the test, whose location also carries city, country, amplitude and best and worst
        // accuracy, a trace sends only the position sample: gps_enabled, coordinates, speed,
        // accuracy and provider.
        json["location"] = HashMap<String, Any?>().apply {
            putIfValue("gps_enabled", locationGpsEnabled)
            putIfValue("latitude", locationLatitude)
            putIfValue("longitude", locationLongitude)
            putIfValue("speed", locationSpeed)
            putIfValue("accuracy", locationAccuracy)
            // The location provider goes out by enum constant name; gps_enabled is dropped only
            // when null.
            putIfValue("provider", locationProvider?.name)
        }
        json["network"] = HashMap<String, Any?>().apply {
            // The technology goes out by enum name, while the family goes through
            // getStringFromFamily, the same text QSTest uses for "technos"; the Int techno_enum
            // and type_enum are sent unchanged beside them.
            putIfValue("techno", networkTechno?.name)
            putIfValue("type", networkType?.let { QSNetworkFamily.getStringFromFamily(it) })
            putIfValue("techno_enum", networkTechnoEnum)
            putIfValue("type_enum", networkTypeEnum)
            // Traffic counters are bytes, sent as stored.
            putIfValue("global_dl_traffic", networkGlobalDLTraffic)
            putIfValue("global_ul_traffic", networkGlobalULTraffic)
            putIfValue("test_traffic", testTraffic)
            putIfValue("internal_ip", networkInternalIP)
            putIfValue("connected", networkIsConnected)
            putIfValue("available", networkIsAvailable)
            // NetworkInfo.State is sent by name, for example "CONNECTED".
            putIfValue("state", networkState?.name)
            putIfValue("is_roaming", networkIsRoaming)
            putIfValue("link_downstream_bandwidth", linkDownstreamBandwidth)
            putIfValue("link_upstream_bandwidth", linkUpstreamBandwidth)
        }
        // The wifi keys match those of QSTest's wifi section, so the server receives the same
        // names for a sample and for its test.
        json["wifi"] = HashMap<String, Any?>().apply {
            // wifiEnabled is a non-null Boolean, so "enabled" is always in the wifi section.
            putIfValue("enabled", wifiEnabled)
            putIfValue("ssid", wifiSSID)
            putIfValue("bssid", wifiBSSID)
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
            // An Int here, sent as the number itself, whereas QSTest sends its QSWifiBandWidth
            // through stringValue under the same key.
            putIfValue("bandwidth", wifiBandWidth)
            putIfValue("dhcp_dns1", wifiDhcpDns1)
            putIfValue("dhcp_dns2", wifiDhcpDns2)
            putIfValue("dhcp_default_gateway", wifiDhcpDefaultGateway)
            putIfValue("dhcp_ip_address", wifiDhcpIpAdress)
            putIfValue("dhcp_lease_duration", wifiDhcpLeaseDuration)
            putIfValue("dhcp_net_mask", wifiDhcpNetMask)
            putIfValue("dhcp_server_address", wifiDhcpServerAdress)
        }
        // The streaming fields sit at the top level after the sections and are left out when null.
        json.putIfValue("streaming_state", streamingState)
        json.putIfValue("streaming_quality", streamingQuality)
        // Each call builds a fresh map, so a caller changing it does not touch the trace.
        return json
    }
}
