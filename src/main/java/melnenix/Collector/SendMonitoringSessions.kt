/*
 * Uploads every monitoring session in QSDataCollector.sessionsToSend, one at a time, through the
 * shared poolForMonitorSessions executor. Each session is wrapped as a "session" JSON member and
 * posted asynchronously with Retrofit. Each handled outcome releases the semaphore, decrements
 * reminingTasksForSessions, and closes the session executors once that count is at or below zero.
 * A positive server id is stored in QOSI, and the session and its logs are then marked sent in the
 * database. Every other outcome sets monitoringUploadFailed.
 */
package melnenix.Collector

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.concurrent.ExecutionException
import java.util.concurrent.Semaphore
import melnenix.Database.room.QSDatabase
import melnenix.QOSI
import melnenix.SystemMetrics.Interfaces.IProgressResult
import melnenix.Webservices.APIServices.QSCollectorApiService
import melnenix.Webservices.ApiResponse.ApiErrorResponse
import melnenix.Webservices.ApiResponse.ApiResponse
import melnenix.Webservices.ApiResponse.GenericApiResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * reminingTasksForSessions is decremented once per finished upload in this function. The executors
 * therefore close after as many uploads as its starting value, or after the first upload if it
 * starts at one or less. When result is not null, it receives 1 for each session stored as sent.
 */
internal fun sendMonitoringSessions(semaphore: Semaphore, gson: Gson, service: QSCollectorApiService, result: IProgressResult<Int>?, database: QSDatabase) {
    // A null list sends nothing. Sessions go out in list order because each iteration blocks on
    // the semaphore before the next one starts.
    QSDataCollector.sessionsToSend?.forEach {
        // The task only builds and enqueues the request and returns -1L. get() therefore waits for
        // the enqueue, not for the server's answer, and the semaphore wait below covers the
        // answer. If the pool is null, submit and get are skipped but acquire still runs.
        QSDataCollector.poolForMonitorSessions?.submit {
            // The session tree is produced by a new default Gson. Settings of the passed gson
            // apply only when the outer object is written below.
            val sessionJson =  Gson().toJsonTree(it.serialized)
            val jsonObject = JsonObject()
            jsonObject.add("session", sessionJson)

            // enqueue returns at once. One of the callbacks below later releases the permit the
            // loop is waiting for.
            service.sendMonitoringSession(gson.toJson(jsonObject)).enqueue(object : Callback<GenericApiResponse> {


                // Retrofit calls this for network or conversion errors, and the session is counted
                // as finished and failed.
                override fun onFailure(call: Call<GenericApiResponse>?, t: Throwable?) {
                    Log.e(QSDataCollector.TAG, "onFailure : " + t?.message)
                    semaphore.release()
                    QSDataCollector.reminingTasksForSessions--
                    QSDataCollector.monitoringUploadFailed = true
                    // The test uses <= 0 so the executors still close if the count started at zero
                    // or was decremented past it.
                    if (QSDataCollector.reminingTasksForSessions <= 0) {
                        QSDataCollector.closeExecutorsForSessions()
                    }
                }

                override fun onResponse(call: Call<GenericApiResponse>?, response: Response<GenericApiResponse>?) {
                    // Retrofit leaves body() null for an unsuccessful HTTP status. That null
                    // reaches the else branch and is handled as a failure.
                    val res = response?.body()

                    when (res) {
                        is ApiErrorResponse -> {
                            Log.e(QSDataCollector.TAG, "onResponse : " + res.message)
                            semaphore.release()
                            QSDataCollector.reminingTasksForSessions--
                            QSDataCollector.monitoringUploadFailed = true
                            if (QSDataCollector.reminingTasksForSessions <= 0) {
                                QSDataCollector.closeExecutorsForSessions()
                            }
                        }
                        else -> {
                            // Any body other than ApiErrorResponse is cast to ApiResponse. It is
                            // read further only when it and its data are not null.
                            val apiResponse = res as ApiResponse?

                            if (apiResponse != null && apiResponse.data != null) {
                                // data is turned back into a JSON string and parsed as SessionId.
                                // For example, a sessionId of 42 is stored below, while 0 or -1
                                // goes to the failure branch.
                                val monitoringSessionId: QSDataCollector.SessionId = gson.fromJson(apiResponse.data.toString(), QSDataCollector.SessionId::class.java)

                                if (monitoringSessionId != null && monitoringSessionId.sessionId > 0) {
                                    // A session whose id matches QOSI.monitoringSessionId is the
                                    // stand-alone one and goes through
                                    // setStandAloneDistantMonitoringSessionId. Any other session
                                    // overwrites distantMonitoringProSessionId, so the last such
                                    // upload wins.
                                    if (it.id.toLong() == QOSI.monitoringSessionId) {
                                        QOSI.setStandAloneDistantMonitoringSessionId(monitoringSessionId.sessionId)
                                        Log.d(QSDataCollector.TAG,"stand alone")
                                    } else {
                                        QOSI.distantMonitoringProSessionId = monitoringSessionId.sessionId
                                        Log.d(QSDataCollector.TAG,"with scenario")
                                    }
                                    // The database writes run as a separate pool task that nothing
                                    // waits on. The permit below is released right after
                                    // submitting, so the next session may be sent while these
                                    // writes are still running.
                                    QSDataCollector.poolForMonitorSessions?.submit {
                                        Log.d(QSDataCollector.TAG, "it.isStandAlone = ${it.isStandAlone}  QOSI.isMonitoring()=${QOSI.isMonitoring()}  QOSI.getMonitoringSessionId()=${QOSI.monitoringSessionId} it.id.toLong()=${it.id.toLong()}")
                                        it.sent = true
                                        result?.didUploadResults(1)
                                        // Each log of this session is flagged and updated one at a
                                        // time, before the session row itself is updated.
                                        database.qsMonitoringLogDao().getAllMonitoringLogsFromIdMonitoringSession(it.id).forEach { log ->
                                            log.sent = true
                                            database.qsMonitoringLogDao().update(log)
                                        }
                                        database.qsMonitoringSessionDao().update(it)
                                    }
                                    try {
                                        semaphore.release()
                                        QSDataCollector.reminingTasksForSessions--
                                        if (QSDataCollector.reminingTasksForSessions <= 0) {
                                            QSDataCollector.closeExecutorsForSessions()
                                        }
                                    } catch (e: InterruptedException) {
                                        e.printStackTrace()
                                    } catch (e: ExecutionException) {
                                        e.printStackTrace()
                                    }
                                } else {
                                    // A missing or non-positive session id marks nothing as sent
                                    // and counts the session as failed.
                                    semaphore.release()
                                    QSDataCollector.reminingTasksForSessions--
                                    QSDataCollector.monitoringUploadFailed = true
                                    if (QSDataCollector.reminingTasksForSessions <= 0) {
                                        QSDataCollector.closeExecutorsForSessions()
                                    }
                                }
                            } else {
                                // The same failure handling applies when there is no ApiResponse
                                // or its data is null.
                                semaphore.release()
                                QSDataCollector.reminingTasksForSessions--
                                QSDataCollector.monitoringUploadFailed = true
                                if (QSDataCollector.reminingTasksForSessions <= 0) {
                                    QSDataCollector.closeExecutorsForSessions()
                                }
                            }
                        }

                    }
                }
            })
            -1L
        }?.get()
        // wait for the upload callback before sending the next session
        semaphore.acquire()
    }
}
