/*
 * Room entity for one measurement cycle. Device, SIM, Wi-Fi, cellular, network and user values are
 * copied in from collector objects by the set…Properties methods. Location, network family and
 * total traffic are not stored; they are worked out on each read from the in-memory tests list,
 * and location comes from the first test only. Scenario and server are fetched lazily from local
 * storage through their managers. getSerialized nests all this into maps for sending, and
 * setIpGeoloc writes a geolocation onto the stored tests by using the cycle's own thread pool.
 */
package melnenix.Database.room.Entities

import android.location.Location

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import java.io.Serializable
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

import melnenix.Collector.QSDataCollectorDefaults
import melnenix.Database.room.QSDatabase
import melnenix.Database.room.QSDatabaseHelper
import melnenix.QOSI
import melnenix.SystemMetrics.Job.QSCellularData
import melnenix.SystemMetrics.Job.QSDeviceData
import melnenix.SystemMetrics.Job.QSNetworkData
import melnenix.SystemMetrics.Job.QSWifiData
import melnenix.TestModule.Interfaces.IQSSerialize
import melnenix.TestModule.Model.Exceptions.QSGenericError
import melnenix.TestModule.Model.LocationType
import melnenix.TestModule.Model.QSActionType
import melnenix.TestModule.Model.QSDuplexMode
import melnenix.TestModule.Model.QSIPGeoloc
import melnenix.TestModule.Model.QSNetworkFamily
import melnenix.TestModule.Model.QSUserObservations
import melnenix.Utils.MyUtils
import melnenix.Webservices.Managers.QSScenarioManager
import melnenix.Webservices.Managers.QSServerManager

@Entity
class QSCycle(): IQSSerialize, Serializable {
    /**
     * Room assigns the id on insert while it is 0; setIpGeoloc queries tests by this value, so the
     * cycle must already carry its stored id.
     */
    @PrimaryKey(autoGenerate = true) var id : Int = 0             // id of cycle in db
    var scriptDate: Date? = null

    var batteryLevel: Float = 0f
    var simIsoCountryCode: String? = null
    var simServiceProviderName: String? = null
    var wifiMacAdress: String? = null
    var serverId: Long = 0
    var userReference: String? = null
    var userComment: String? = null
    var userLocationType: LocationType? = LocationType.unspecified
    var userIncidentIdTicket: Int = 0
    var memberId: Int = 0
    var scenarioId: Long? = null
    var token: String? = null
    /**
     * Set once at construction as the app version name, a pipe and a fixed suffix; getSerialized
     * sends it unchanged.
     */
    var version: String? = QOSI.appVersionName + "|0.13.104"
    var slotIndex: Int? = null       // subscription id (slot)
    var isManualSelection: Boolean? = null
    var duplexMode: QSDuplexMode? = null
    var mccmnc: String? = null
    var imsi: String? = null
    /**
     * The getter ignores the backing field and rebuilds the value from each test's allTechnosSet.
     * The HashSet merges equal sets before getBestFamily picks one; with no test list the result
     * is unknownFamily.
     */
    @Transient var family: QSNetworkFamily = QSNetworkFamily.unknownFamily

    get() {
            if (this.tests == null) { return QSNetworkFamily.unknownFamily }

            val results: MutableList<Set<QSNetworkFamily>?> = this.tests!!.map { test ->
                test.allTechnosSet
            }.toMutableList()

            return QSNetworkFamily.getBestFamily(HashSet(results))
    }

    /**
     * One cached pool per instance; Ignore and Transient keep it out of the table and out of Java
     * serialization, and only setIpGeoloc submits work to it.
     */
    @Ignore
    @Transient val pool: ExecutorService? = Executors.newCachedThreadPool()

    @Ignore @Transient var location: Location? = Location("")

    /**
     * Builds a fresh Location with an empty provider on every read. A missing latitude or
     * longitude on the first test leaves that coordinate at Location's default of 0.0, and an
     * empty test list gives a Location with neither set.
     */
    @Ignore
    get() {
        var loc: Location = Location("")
        if (this.tests == null || this.tests!!.isEmpty ()) {
            return loc
        }
        if (this.tests!!.first().locationLatitude != null)
        {
            val latitude = this.tests!!.first().locationLatitude!!.toDouble()
            loc.latitude = latitude
        }
        if (this.tests!!.first().locationLongitude != null)
        {
            val longitude = this.tests!!.first().locationLongitude!!.toDouble()
            loc.longitude = longitude
        }
        return loc
    }

    @Ignore
    @Transient var locationCity: String? = null
    @Ignore
    get() {
        // Taken from the first test only; null when there are no tests.
        var city : String? = null
        if (this.tests == null || this.tests!!.isEmpty()) { return null }
        city = this.tests!!.first().locationCity

        return city
    }

    @Ignore
    @Transient var locationCountry: String? = null
    @Ignore
    get() {
        var country: String? = null
        if (this.tests == null || this.tests!!.isEmpty()) { return null }
        country = this.tests!!.first().locationCountry

        return country
    }

    @Ignore
    @Transient var locationAccuracy: Double? = null
    /**
     * Returns the first test's locationBestAccuracy, or null when there are no tests or it has
     * none.
     */
    @Ignore
    get() {
        if (this.location == null) { return null }
        var accuracy: Double? = null
        if (this.tests == null || this.tests!!.isEmpty()) { return null}

        if (this.tests != null) {
            val accValue = this.tests!!.first().locationBestAccuracy
            if (accValue != null) {
                accuracy = accValue
            }
        }

        return accuracy
    }

    @Ignore
    @Transient var speed: Double? = null
    @Ignore
    get() {
        // Returns the first test's locationAvgSpeed, or null when there are no tests.
        if (this.location == null) { return null }
        var speed: Double? = null
        if (this.tests == null || this.tests!!.isEmpty()) { return null}

        if (this.tests != null) {
            speed = this.tests!!.first().locationAvgSpeed
        }
        return speed
    }

    /**
     * Not stored by Room, so the caller must fill it in; the derived properties and the "tests"
     * key of getSerialized read only this list.
     */
    @Ignore var tests: List<QSTest>? = null

    @Ignore var scenario: QSScenario? = null
        get() {
            // A null scenarioId returns null without any lookup; a null result from storage is not
            // cached, so the next read tries again.
            if (field == null) {
                if (this.scenarioId == null) { return null }
                field = QSScenarioManager.newInstance().getScenarioFromLocalStorage(this.scenarioId!!)
            }
            return field
        }

    @Ignore var server: QSServer? = null
        get() {
            // Looks up serverId, even at its default of 0, on every read until the lookup returns
            // a server.
            if (field == null) {
                field = QSServerManager.newInstance().getServerFromLocalStorage(this.serverId)
            }
            return field
        }

    @Ignore
    @Transient var db: QSDatabase? = null

    @Ignore
    var apn: String? = null

    @Ignore @Transient var totalTraffic: Long? = null
    get() {
        // Stays null without a test list; otherwise it is summed from 0. Tests that lack
        // testTraffic or an action name add nothing. Upload and download actions add testTraffic,
        // and any other action adds networkQSGlobalTraffic. Example: a download with testTraffic
        // 500 and another action with networkQSGlobalTraffic 40 give 540.
        var traffic: Long? = null

        if (this.tests != null) {
            traffic = 0
            for (test in this.tests!!) {
                // compute traffic
                if (test.testTraffic != null && test.action?.name != null) {
                    var traffic_value: Long = if (test.action?.name == QSActionType.uploadGenerated.name ||
                        test.action?.name == QSActionType.uploadEmbedded.name ||
                        test.action?.name == QSActionType.download.name) {
                        test.testTraffic!!
                    }
                    else {
                        test.networkQSGlobalTraffic!!
                    }
                    traffic = (traffic ?: 0L) + traffic_value
                }
            }
        }

        return traffic
    }

    /**
     * Stored with the row; isComplete below is Ignore'd and is lost on reload.
     */
    var sent: Boolean = false
    @Ignore var isComplete: Boolean = false

    fun setDeviceProperties(qsDeviceData: QSDeviceData) {
        // The SIM country and operator name are cast to String, and anything else throws
        // ClassCastException. The operator code and subscriber id may come back as a
        // QSGenericError, which is turned into null instead of its text.
        simIsoCountryCode = qsDeviceData.telephonyManagerSimCountryIso as String
        simServiceProviderName = qsDeviceData.telephonyManagerSimOperatorName as String
        batteryLevel = qsDeviceData.batteryLevel
        val simOperator = qsDeviceData.telephonyManagerSimOperator
        mccmnc = if (simOperator is QSGenericError) null else simOperator.toString()
        val subscriberId = qsDeviceData.telephonyManagerSubscriberId
        imsi = if (subscriberId is QSGenericError) null else subscriberId.toString()
        slotIndex = qsDeviceData.slotIndex
    }

    fun setWifiProperties(qsWifiData: QSWifiData) {
        // Null when the collector has no MAC value; the "network" block is then left out of the
        // payload.
        wifiMacAdress = qsWifiData.wifiMacAdress?.toString()
    }

    fun setCellularProperties(qsCellularData: QSCellularData) {
        isManualSelection = qsCellularData.isManualSelected
        duplexMode = qsCellularData.duplexMode
    }

    fun setNetworkProperties(qsNetworkData: QSNetworkData) {
        // Only a non-null value produces the "cellular" block in getSerialized.
        apn = qsNetworkData.networkExtraInfo?.toString()
    }

    fun setUserObservationsProperties(qsUserObservations: QSUserObservations?) {
        // A null argument leaves the earlier user fields as they were.
        if (qsUserObservations != null) {
            userReference = qsUserObservations.reference
            userComment = qsUserObservations.comment
            userLocationType = qsUserObservations.locationType
        }
    }

    override fun toString(): String {
        // Prints the tests list through each test's own toString; the token, version, SIM codes,
        // IMSI and APN are left out.
        return "QSCycle(id=$id, scriptDate=$scriptDate, batteryLevel=$batteryLevel, " +
                "simIsoCountryCode=$simIsoCountryCode, simServiceProviderName=$simServiceProviderName, " +
                "wifiMacAdress=$wifiMacAdress, serverId=$serverId, userReference=$userReference, " +
                "userComment=$userComment, userLocationType=$userLocationType, userIncidentIdTicket=$userIncidentIdTicket, " +
                 "memberId=$memberId, scenarioId=$scenarioId, tests=$tests)"
    }

    override fun getSerialized(): HashMap<String, Any?> {
            // The capacities passed to these HashMaps are only starting sizes; the maps grow as
            // keys are added.
            val json : HashMap<String, Any?> = HashMap(1)

            if (this.scriptDate != null) {
                // The "date" key appears only when scriptDate is set, and is formatted by the
                // collector defaults.
                val dateString = QSDataCollectorDefaults.formattedDate(this.scriptDate!!)
                json["date"] = dateString
            }

            // These three keys are always present, even when the value is null.
            json["server_id"] = serverId
            json["version"] = version
            json["token"] = token


            // Optional keys are added only when known; duplex mode is sent as its stringValue.
            if (this.slotIndex != null) { json["slot_index"] = this.slotIndex!! }
            if (this.isManualSelection != null) { json["is_manual_selection"] = this.isManualSelection!! }
            if (this.duplexMode != null) { json["duplex_mode"] = this.duplexMode!!.stringValue }

            if (this.tests != null) {
                // Each test contributes its own serialized map, in list order.
                json["tests"] = this.tests!!.map {
                    it.serialized
                }
            }

            // The device and sim blocks are always added, and SIM values may be null.
            val deviceSerialized: HashMap<String, Any?> = HashMap(1)
            deviceSerialized["batteryLevel"] = batteryLevel
            json["device"] = deviceSerialized

            val simSerialized: HashMap<String, Any?> = HashMap(3)
            simSerialized["countryCode"] = simIsoCountryCode
            simSerialized["provider"] = simServiceProviderName
            simSerialized["mccmnc"] = this.mccmnc
            simSerialized["imsi"] = this.imsi

            json["sim"] = simSerialized

            // The block is attached only inside the apn check, so an absent APN means no
            // "cellular" key at all.
            val cellularSerialized: HashMap<String, Any?> = HashMap(1)
            if (apn != null) {
                cellularSerialized["apn"] = this.apn!!
                json["cellular"] = cellularSerialized
            }

            val networkSerialized : HashMap<String, Any?> = HashMap(1)
            if (wifiMacAdress != null) {
                networkSerialized["macAddress"] = wifiMacAdress!!
            }

            if (networkSerialized.count() > 0) {
                json["network"] = networkSerialized
            }

            if (scenarioId != null) {
                json["scenario_id"] = scenarioId!!
            }

            val userSerialized : HashMap<String, Any?> = HashMap(0)
            // Stored preferences, defaulting to an empty string, stand in for a missing or empty
            // reference or comment. Example: userReference "" with a preference "abc" sends "abc".
            // Because both keys are filled on every path, the "user" block is always attached.
            val userReferenceDefault = MyUtils.getPreference(QOSI.applicationContext, "user_reference", "").toString()
            val userCommentDefault = MyUtils.getPreference(QOSI.applicationContext, "user_comment", "").toString()
            if (this.userReference.isNullOrEmpty()) {
                userSerialized["reference"] = userReferenceDefault
            } else if (this.userReference != null) {
                userSerialized["reference"] = this.userReference!!
            }

            if (this.userComment.isNullOrEmpty()) {
                userSerialized["comment"] = userCommentDefault
            } else if (this.userComment != null) {
                userSerialized["comment"] = this.userComment!!
            }

            if (this.userLocationType != null) {
                // Sent as its stringValue; userLocationType starts as unspecified, so it is null
                // only if it was set to null.
                userSerialized["locationType"] = this.userLocationType!!.stringValue
            }

            if (userSerialized.count() > 0) {
                json["user"] = userSerialized
            }

            return json
        }

    // Stores the IP geolocation on every test of this cycle in the database
    fun setIpGeoloc(ipgeoloc: QSIPGeoloc) {
        // The load runs on the pool, and get() blocks the calling thread until the query ends, so
        // Room's main-thread query check does not fire even when the caller is on the main thread.
        db = QSDatabaseHelper.getInstance(QOSI.applicationContext)
        // This is set inside loadTests; Future.get() makes sure the assignment is seen before
        // the list is read below.
        var tests: List<QSTest>? = ArrayList(0)
        // The -1L only gives the Callable a result; the real output is the assignment to tests.
        val loadTests = Callable {
                tests = db!!.qsTestDao().getAllTestsFromIdCycle(this.id)
                -1L
            }
        // A failure in the query is rethrown here by get() as ExecutionException and is not
        // caught.
        pool!!.submit(loadTests).get()
        if (tests != null) {
            for (test in tests!!) {
                // Only the freshly loaded test objects get ipgeoloc; the cycle's tests property is
                // left untouched.
                test.ipgeoloc = ipgeoloc
                val callable = Callable<Long?> {
                    try {
                        // A RejectedExecutionException or NullPointerException thrown during the
                        // update turns into a null result, which is discarded.
                        db!!.qsTestDao().update(test).toLong()
                    } catch (e: RejectedExecutionException) {
                        null
                    } catch (e: NullPointerException) {
                        null
                    }
                }
                // Updates run one at a time, each awaited before the next test is changed.
                pool!!.submit(callable).get()
            }
        }
    }

}
