/*
 * Turns one stored incident report into two outputs: a nested key/value map for sending, and a
 * labelled multi-line text for display. The class is a Room table row, so its constructor
 * parameters become the table's columns. getSerialized groups the flat fields into sub-maps
 * (location, sim, cellular, network, user). toReadableString writes the same fields one per line,
 * with labels taken from Android string resources.
 */
package melnenix.Database.room.Entities

import android.content.Context

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import java.util.Date
import java.util.Locale

import qosi.fr.melnenix.R

import melnenix.Collector.QSDataCollectorDefaults
import melnenix.TestModule.Interfaces.IQSSerialize
import melnenix.TestModule.Model.LocationType
import melnenix.TestModule.Model.QSNetworkFamily
import melnenix.TestModule.Model.QSNetworkTechno
import melnenix.TestModule.Model.Translators.QSTechnoTranslator

/**
 * Each instance is one row of the QSIncidentTicket table; the grouping comments inside the
 * constructor only mark field sections and have no effect on storage.
 */
@Entity(tableName = "QSIncidentTicket")
data class QSIncidentTicket(

    @PrimaryKey(autoGenerate = true) var id : Int = 0,
    var objectId : Int = 0,
    var dateTime : Date? = null,
    var submitDatetime : Date? = null,
    var delayedTicket : Boolean = false,
    var thisDevice : Boolean = true,

    // Position
    var locationLatitude: Double? = 0.0,
    var locationLongitude: Double? = 0.0,

    var locationCountryCode: String? = null,

    var userLocationType : LocationType? = LocationType.unspecified,
    var userAddress: String? = null,
    var userComment: String? = null,

    // SIM
    var simCountryCode: String? = null,
    var simMccmnc: String? = null,
    var simServiceProviderName: String? = null,
    var simImsi: String? = null,

    // Cellulaire
    var cellularApn: String? = null,
    var cellularLac: String? = null,
    var cellularCid: String? = null,

    // Reseau
    var networkTechno: QSNetworkTechno? = QSNetworkTechno.notAvailable,
    var networkType: QSNetworkFamily? = null,
    var networkExternalIp: String? = null,
    var networkIspIp : String? = null,

    var appVersion: String? = null,
    var idQSIncident: Int? = null,
    var sent : Boolean = false,
    var idQSCycle : Int? = null

): IQSSerialize {
    @Ignore val LINE_BREAK : String = "\n"
    @Ignore val SEPARATOR : String = " : "

    /**
     * Each timestamp goes through QSDataCollectorDefaults.formattedDate, so the map holds strings
     * rather than Date objects.
     */
    override fun getSerialized(): HashMap<String, Any?> {
        val hashMap = HashMap<String, Any?>(1)
        // A missing dateTime leaves out the "datetime" key entirely instead of storing null;
        // submit_datetime and id_QSCycle follow the same rule.
        if (this.dateTime != null){
          hashMap["datetime"] = QSDataCollectorDefaults.formattedDate(this.dateTime!!)
        }
        if(this.submitDatetime != null){
            hashMap["submit_datetime"] = QSDataCollectorDefaults.formattedDate(this.submitDatetime!!)
        }
        hashMap["delayed_ticket"] = this.delayedTicket
        hashMap["this_device"] = this.thisDevice
        // A Kotlin string template writes a null appVersion as the text "null", so the value is
        // never absent; it always ends with the fixed "|0.13.104" suffix.
        hashMap["app_version"] = "${this.appVersion}|0.13.104"
        // Unlike id_QSCycle, this key is always present and may hold null.
        hashMap["id_QSIncident"] = this.idQSIncident
        if(this.idQSCycle != null){
            hashMap["id_QSCycle"] = this.idQSCycle
        }
        // The location, sim, cellular and network sub-maps are always attached, even when every
        // value in them is null.
        val locationHashMap = HashMap<String, Any?>(3)
        locationHashMap["latitude"] = this.locationLatitude
        locationHashMap["longitude"] = this.locationLongitude
        locationHashMap["country"] = this.locationCountryCode
        hashMap["location"] = locationHashMap

        // simImsi is stored in the table but never copied into this map.
        val simHashMap = HashMap<String, Any?>(3)
        simHashMap["country_code"] = this.simCountryCode
        simHashMap["provider"] = this.simServiceProviderName
        simHashMap["mccmnc"] = this.simMccmnc
        hashMap["sim"] = simHashMap

        val celluHashMap = HashMap<String, Any?>(3)
        celluHashMap["apn"] = this.cellularApn
        celluHashMap["lac"] = this.cellularLac
        celluHashMap["cid"] = this.cellularCid
        hashMap["cellular"] = celluHashMap

        val networkHashMap = HashMap<String, Any?>(4)
        networkHashMap["external_ip"] = this.networkExternalIp
        networkHashMap["ispip"] = this.networkIspIp

        // Both entries are derived from the raw techno value through QSTechnoTranslator, so "type"
        // follows the techno and ignores the networkType field; a null networkTechno leaves out
        // both keys.
        this.networkTechno?.let {
            networkHashMap["techno"] = QSTechnoTranslator.convert(it.value).name
            networkHashMap["type"] = QSTechnoTranslator.getTypeFromTechno(QSTechnoTranslator.convert(it.value)).name
        }

        hashMap["network"] = networkHashMap

        // Only non-null user fields get a key, and location_type holds the enum object itself, not
        // its name.
        val userHashMap = HashMap<String, Any?>(0)

        this.userAddress?.let {

            userHashMap["address"] = this.userAddress
        }
        this.userComment?.let {
            userHashMap["comment"] = this.userComment
        }
        this.userLocationType?.let {
            userHashMap["location_type"] = this.userLocationType
        }

        // Since userLocationType defaults to unspecified, the "user" block is dropped only when
        // all three user fields are null.
        if (!userHashMap.isEmpty()) {
            hashMap["user"] = userHashMap
        }

        return hashMap
    }

    /**
     * Both dateTime and submitDatetime must be set before calling, because they are
     * force-unwrapped. Any other null field is appended by StringBuilder as the text "null", so
     * every label line is always written.
     */
    fun toReadableString(context: Context): String {
        return StringBuilder()
            .append("id")
            .append(this.SEPARATOR)
            .append(this.objectId).append(this.LINE_BREAK)
            .append(context.getString(R.string.incident_date)).append(this.SEPARATOR)
            .append(
                QSDataCollectorDefaults.formattedDate(
                    this.dateTime!!,
                    if (Locale.getDefault() == Locale.FRANCE) "dd/MM/yyyy à HH:mm:ss" else QSDataCollectorDefaults.serverDateFormat
                )
            ).append(this.LINE_BREAK)
            .append(context.getString(R.string.incident_sent_date)).append(this.SEPARATOR)
            .append(
                QSDataCollectorDefaults.formattedDate(
                    this.submitDatetime!!,
                    if (Locale.getDefault() == Locale.FRANCE) "dd/MM/yyyy à HH:mm:ss" else QSDataCollectorDefaults.serverDateFormat
                )
            ).append(this.LINE_BREAK)
            .append(context.getString(R.string.incident_app_version)).append(this.SEPARATOR)
            .append(this.appVersion).append("|0.13.104").append(this.LINE_BREAK)
            .append(context.getString(R.string.incident_latitude)).append(this.SEPARATOR)
            .append(this.locationLatitude).append(this.LINE_BREAK)
            .append(context.getString(R.string.incident_longitude)).append(this.SEPARATOR)
            .append(this.locationLongitude).append(this.LINE_BREAK)
            .append(context.getString(R.string.incident_country)).append(this.SEPARATOR)
            .append(this.locationCountryCode).append(this.LINE_BREAK)
            .append(context.getString(R.string.incident_locationType)).append(this.SEPARATOR)
            .append(this.userLocationType).append(this.LINE_BREAK)
            .append(context.getString(R.string.incident_address)).append(this.SEPARATOR)
            .append(this.userAddress).append(this.LINE_BREAK)
            .append(context.getString(R.string.incident_commentaire)).append(this.SEPARATOR)
            .append(this.userComment).append(this.LINE_BREAK)
            .append(context.getString(R.string.incident_simCountryCode)).append(this.SEPARATOR)
            .append(this.simCountryCode).append(this.LINE_BREAK)
            .append(context.getString(R.string.incident_simMccMnc)).append(this.SEPARATOR)
            .append(this.simMccmnc).append(this.LINE_BREAK)
            .append(context.getString(R.string.incident_simProvider)).append(this.SEPARATOR)
            .append(this.simServiceProviderName).append(this.LINE_BREAK)
            .append(context.getString(R.string.incident_apn)).append(this.SEPARATOR)
            .append(this.cellularApn).append(this.LINE_BREAK)
            .append(context.getString(R.string.incident_lac)).append(this.SEPARATOR)
            .append(this.cellularLac).append(this.LINE_BREAK)
            .append(context.getString(R.string.incident_cid)).append(this.SEPARATOR)
            .append(this.cellularCid).append(this.LINE_BREAK)
            .append(context.getString(R.string.incident_network_techno)).append(this.SEPARATOR)
            .append(this.networkTechno).append(this.LINE_BREAK)
            .append(context.getString(R.string.incident_network_type)).append(this.SEPARATOR)
            .append(QSNetworkFamily.getStringFromFamily(this.networkType)).append(this.LINE_BREAK)
            .append(context.getString(R.string.incident_external_ip)).append(this.SEPARATOR)
            .append(this.networkExternalIp).append(this.LINE_BREAK)
            .append(context.getString(R.string.incident_ispip)).append(this.SEPARATOR)
            .append(this.networkIspIp).append(this.LINE_BREAK)
            .toString()
    }
}
