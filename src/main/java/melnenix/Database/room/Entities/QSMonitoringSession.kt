/*
 * Maps a Room row for one monitoring session and turns it, with its stored logs, into a nested map
 * for serialization. getSerialized reads the session's logs on a pooled thread and blocks until
 * they arrive. It then computes the traffic difference between consecutive logs, lines those
 * differences up with the logs, and writes them into each log before serializing the logs next to
 * the sim, cellular and user sub-maps. setProperties fills the SIM, IMSI and APN fields, storing
 * null wherever the source value is a QSGenericError.
 */
package melnenix.Database.room.Entities

import android.util.Log

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.Future

import kotlin.math.max

import melnenix.Collector.QSDataCollectorDefaults
import melnenix.Database.room.QSDatabase
import melnenix.Database.room.QSDatabaseHelper
import melnenix.QOSI
import melnenix.SystemMetrics.Job.QSDeviceData
import melnenix.SystemMetrics.Job.QSNetworkData
import melnenix.TestModule.Interfaces.IQSSerialize
import melnenix.TestModule.Model.Exceptions.QSGenericError

@Entity(tableName = "qs_monitoring_session")
class QSMonitoringSession  : IQSSerialize {

    /**
     * Starts at 0 so Room generates the key on insert; getSerialized uses it to select this
     * session's logs.
     */
    @PrimaryKey(autoGenerate = true)
    var id : Int = 0

    var date : Date? = null

    var imsi : String? = null

    var scenarioId : Int = 0

    var simIsoCountryCode : String? = null

    var simMccmnc : String? = null

    var simServiceProviderName : String? = null

    var apn : String? = null

    /**
     * Stays null until getSerialized finds at least one log, and keeps its last value across later
     * calls.
     */
    @Ignore
    var logs : ArrayList<QSMonitoringLog>? = null

    var duration : Int = 0

    var token : String? = null

    var voiceMail : String? = null

    @Ignore
    var db : QSDatabase? = null

    @Ignore
    val pool = Executors.newCachedThreadPool()

    var userReference : String? = null

    var userComment : String? = null

    var userIncidentIdTicket : Int? = 0

    var sent : Boolean = false

    @ColumnInfo(name = "servers_id")
    var serverId : Int = 0

    @ColumnInfo(name = "is_standalone_test")
    var isStandAlone : Boolean = false

    data class trafficsData(
        var cellDL : Long,
        var cellUL : Long,
        var wifiDL : Long,
        var wifiUL : Long
    )

    /**
     * Holds one entry per pair of consecutive logs, plus a leading zero entry when there is no
     * distant session.
     */
    @Ignore
    internal var deltas = ArrayList<trafficsData>(0)

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun getSerialized(): HashMap<String, Any?> {
        val value = HashMap<String, Any?>(1)

        // date
        date?.let{
            // The date key is left out when date is null, while the keys below are written even
            // when their value is null.
            value["date"] = QSDataCollectorDefaults.formattedDate(it)
        }

        // server
        value["server_id"] = serverId

        // duration
        value["duration"] = duration

        // token
        value["token"] = token

        // scenario_id
        value["scenario_id"] = scenarioId

        // QSMonitoringLog
        db = QSDatabaseHelper.getInstance(QOSI.applicationContext)
        var logs_ :  ArrayList<QSMonitoringLog> = ArrayList(0)

        // Database Query

      val query : Future<ArrayList<QSMonitoringLog>> = pool.submit( Callable() {
            // Room rejects queries on the main thread by default, so the read runs on the
            // pool, whose idle thread ends after a minute, and get() blocks the caller until it
            // finishes or rethrows a failure as ExecutionException.
            logs_ = db!!.qsMonitoringLogDao().getAllMonitoringLogsFromIdMonitoringSession(id) as ArrayList<QSMonitoringLog>
            logs_
        } )

        // get computation
        logs_ = query.get()

         if (logs_.isNotEmpty()) {

             // The clone is shallow, so deltas written to its entries also show in logs_, but
             // removing an entry does not. In the zip below, a field of the first log at 1000 and
             // the same field of the next log at 1500 give 500, while a drop to 800 is clamped to
             // 0. If either value is 0 or below, the delta is 0.
             logs = logs_.clone() as ArrayList<QSMonitoringLog>

             // computation: traffic difference between consecutive logs
                deltas = logs_.zip(logs_.drop(1)) { a, b ->

                    trafficsData(
                        if( b.cellularDLTraffic!! > 0 && a.cellularDLTraffic!! > 0 )
                            max(b.cellularDLTraffic!! - a.cellularDLTraffic!!, 0) else 0 ,
                        if( b.cellularULTraffic!! > 0 && a.cellularULTraffic!! > 0 )
                            max(b.cellularULTraffic!! - a.cellularULTraffic!!, 0) else 0,
                        if( b.wifiDLTraffic!! > 0 && a.wifiDLTraffic!! > 0 )
                            max(b.wifiDLTraffic!! - a.wifiDLTraffic!!, 0) else 0  ,
                        if( b.wifiULTraffic!! > 0 && a.wifiULTraffic!! > 0 )
                        max(b.wifiULTraffic!! - a.wifiULTraffic!!, 0) else 0 ,
                    )
                }.toCollection(ArrayList<trafficsData>())


                     // rajout a cause des tests en standalone et ds les tests en distant c'est un peu complique
                     // on doit gerer le premier element
                     val distantSessionId = if( isStandAlone) QOSI.getStandAloneDistantMonitoringSessionId()
                     else QOSI.distantMonitoringProSessionId

                     // With n logs the zip gives n-1 deltas. Take three logs at 100, 300 and 600.
                     // With no distant session the deltas become [0, 200, 300], so each log
                     // carries the traffic since the previous one. Otherwise the last log is
                     // dropped and the two remaining logs get [200, 300], the traffic until the
                     // next log.
                     if( distantSessionId <= 0 ) {

                         deltas.add(0, trafficsData(0, 0, 0, 0))
                         Log.d("MSession", "adding first empty element")
                     } else {
                         Log.d("MSession", "removing last log")
                         // surppression du dernier element
                         if( logs!!.size > 0 ) {
                            logs!!.removeAt(logs!!.size -1)
                         }
                     }

                     Log.d("MSession", "size delta =" + deltas.size + "  logs size =" + logs!!.size + "   deltas = " + deltas )
                     // The loop below reads deltas by each log's index, so it needs deltas to be
                     // at least as long as logs; this check only logs a mismatch.
                     if( logs!!.size > deltas.size )
                     Log.e("Msession", " size are differents !" )


            logs?.withIndex()?.forEach {
                    it.value.deltaDLCellularTraffic = deltas[it.index].cellDL
                    it.value.deltaULCellularTraffic = deltas[it.index].cellUL
                    it.value.deltaDLWifiTraffic = deltas[it.index].wifiDL
                    it.value.deltaULWifiTraffic = deltas[it.index].wifiUL
                }
         }

        /**
         * A non-null list from an earlier call is serialized again even when this call's query
         * came back empty.
         */
        logs?.let {

            val array = ArrayList<HashMap<String, Any?>>(it.size)

            for (monitoring_ in it) {
                array.add(monitoring_.getSerialized())
            }
            value["logs"] = array
        }

        /**
         * The sim sub-map is always added, even when all three values are null.
         */
        val sim = HashMap<String, Any?>(3)
        sim["countryCode"] = simIsoCountryCode
        sim["provider"] = simServiceProviderName
        sim["mccmnc"] = simMccmnc
        value["sim"] = sim

        // cellular
        val celular = HashMap<String, Any?>(1)
        celular["apn"] = apn
        value["cellular"] = celular


        // user
        val user = HashMap<String, Any?>(0)
        userReference?.let {
            user["reference"] = userReference
        }
        userComment?.let {
            user["comment"] = userComment
        }

        /**
         * The ticket defaults to 0 rather than null, so incidentIdTicket is written, and the user
         * map is added, unless it has been set to null.
         */
        userIncidentIdTicket?.let {
            user["incidentIdTicket"] = userIncidentIdTicket?.toInt()
        }

        if (user.isNotEmpty()) {
            value["user"] = user
        }

        return value
    }

    /**
     * deviceData must be non-null, and its SIM country ISO and operator name must be Strings,
     * because the casts throw otherwise; after the first cast deviceData is smart-cast to
     * non-null.
     */
    fun setProperties( deviceData: QSDeviceData?,  networkData: QSNetworkData?) {
        simIsoCountryCode = deviceData?.telephonyManagerSimCountryIso as String
        simServiceProviderName = deviceData.telephonyManagerSimOperatorName as String

        // Any value other than QSGenericError is stored through toString, whatever its type.
        when (val simOperator = deviceData.telephonyManagerSimOperator) {
            is QSGenericError -> simOperator.also {
                simMccmnc = null
            }

            else -> simOperator.also {
                simMccmnc = simOperator.toString()
            }
        }

        when (val subscriberId = deviceData.telephonyManagerSubscriberId) {
            is QSGenericError -> subscriberId.also {
                imsi = null
            }

            else -> subscriberId.also {
                imsi = subscriberId.toString()
            }
        }

        // A null networkData gives a null extraInfo, which falls to the else branch and leaves apn
        // null.
        when (val extraInfo = networkData?.networkExtraInfo) {
            is QSGenericError -> extraInfo.also {
                apn = null
            }

            else -> extraInfo.also {
                apn = extraInfo?.toString()
            }
        }
    }

    override fun toString(): String {
        // Leaves out logs, token, duration, scenarioId and the user and server fields.
        return "QSMonitoringSession(id=$id, date=$date, imsi=$imsi, simIsoCountryCode=$simIsoCountryCode, simMccmnc=$simMccmnc, simServiceProviderName=$simServiceProviderName, apn=$apn, voiceMail=$voiceMail, userIncidentIdTicket=$userIncidentIdTicket, sent=$sent, pool=$pool, db=$db)"
    }

}
