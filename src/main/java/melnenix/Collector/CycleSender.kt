/*
 * Uploads stored cycles to the collector one at a time, each with its tests and, optionally, their
 * traces. send walks QSDataCollector.cyclesToSend, runs processCycle for each on poolForCycles,
 * then blocks on the shared semaphore until that cycle's outcome releases a permit. processCycle
 * either deletes a cycle that has no tests or posts it asynchronously. Every outcome path releases
 * one permit, decrements QSDataCollector.reminingTasksForCycles and closes the cycle executors
 * once that counter reaches zero or below. Failed uploads also set
 * QSDataCollector.cycleUploadFailed, while an accepted one notifies the delegate and marks the
 * cycle as sent in the database.
 */
package melnenix.Collector

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject

import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Semaphore

import melnenix.Database.room.Entities.QSCycle
import melnenix.Database.room.QSDatabase
import melnenix.SystemMetrics.Interfaces.IProgressResult
import melnenix.Webservices.APIServices.QSCollectorApiService
import melnenix.Webservices.ApiResponse.ApiErrorResponse
import melnenix.Webservices.ApiResponse.ApiResponse
import melnenix.Webservices.ApiResponse.GenericApiResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The semaphore, database, Gson, API service and delegate given here are passed unchanged to
 * processCycle for every cycle; delegate may be null, in which case accepted uploads notify no
 * one.
 */
class CycleSender(private val semaphore: Semaphore, private val db: QSDatabase,
                  private val includingTraces: Boolean, private val gson: Gson,
                  private val cyclesApiRequest: QSCollectorApiService,
                  private val delegate: IProgressResult<Int>?) {

    /**
     * Retrieve all cycles that have to be send to Collector
     * and starts processCycle for each of them
     */
    fun send() {
        QSDataCollector.cyclesToSend?.forEach {
            // get() blocks only until processCycle returns, which happens as soon as the request
            // is enqueued, not when the collector answers.
            QSDataCollector.poolForCycles?.submit(Callable {
                processCycle(db, it, includingTraces, gson, cyclesApiRequest, semaphore,delegate)
            })?.get()
            // Waits for the permit released by the current cycle's outcome callback or its
            // empty-cycle branch, so when the semaphore holds no spare permits the next cycle is
            // not started before this one finishes.
            semaphore.acquire()
        }
    }

    /**
     * Retrieve tests for this cycle + traces for these tests
     * Serialize data and send everything to Collector
     * @param db (QSDatabase)
     * @param cycle (QSCycle)
     * @param includingTraces (Boolean)
     * @param gson (Gson)
     * @param apiRequest (QSCollectorApiService)
     * @param semaphore (Semaphore)
     */
    internal fun processCycle(db: QSDatabase, cycle: QSCycle, includingTraces: Boolean, gson: Gson,
                             apiRequest: QSCollectorApiService, semaphore: Semaphore,delegate: IProgressResult<Int>?) : Long {

        //purge tests of the cycle
        val nbDeletedTest: Int = db.qsTestDao().purge(cycle.id)
        Log.d(QSDataCollector.TAG, "nbDeletedTest : $nbDeletedTest")

        // Tests are read after the purge, so purged tests are neither uploaded nor counted here.
        val tests = db.qsTestDao().getAllTestsFromIdCycle(cycle.id)

        // A cycle left with no tests is deleted instead of uploaded, yet it still counts as one
        // finished task and is not flagged as a failure.
        if (tests == null || tests.isEmpty())
        {
            //Delete the cycle
            val deletedCycle: Int = db.qsCycleDao().deleteQSCycleWithId(cycle.id)
            Log.d(QSDataCollector.TAG, "deletedCycle ?: $deletedCycle")
            // This path releases a permit and decrements reminingTasksForCycles.
            semaphore.release()
            // Example: with reminingTasksForCycles at 1, this decrement brings it to 0 and the
            // cycle executors are closed; the <= test also closes them if the counter has gone
            // below zero.
            QSDataCollector.reminingTasksForCycles--
            if (QSDataCollector.reminingTasksForCycles <= 0) {
                QSDataCollector.closeExecutorsForCycles()
            }
            return -1
        }

        if (includingTraces) {
            tests.forEach {
                // it.id!! throws if a test has no id, so when traces are included every test of an
                // uploaded cycle must have one.
                val traces = db.qsTraceDao().getAllTracesFromIdTest(it.id!!)

                //Add traces to tests
                it.traces = traces
            }
        }

        //Add tests to cycle
        cycle.tests = tests

        val jsonobj: JsonObject = JsonObject()

        // The payload is {"cycle": <tree of cycle.serialized>}; the tree is built with a new
        // default Gson, while the injected gson only turns the finished object into the request
        // string.
        val jo = Gson().toJsonTree(cycle.serialized)
        jsonobj.add("cycle", jo)
        // enqueue runs the call asynchronously, so processCycle returns before either callback
        // runs and all bookkeeping for an uploaded cycle happens inside the callbacks.
        apiRequest.sendCycles(gson.toJson(jsonobj))
                .enqueue(object : Callback<GenericApiResponse> {
                    override fun onResponse(call: Call<GenericApiResponse>, response: Response<GenericApiResponse>?) {

                        // A null response or body skips this branch and ends in the null-data
                        // failure path below.
                        if (response?.body() is ApiErrorResponse) {

                            val errorResponse: ApiErrorResponse? = response.body() as ApiErrorResponse?
                            Log.e(QSDataCollector.TAG, "onResponse : " + errorResponse?.message)
                            semaphore.release()

                            QSDataCollector.reminingTasksForCycles--
                            QSDataCollector.cycleUploadFailed = true
                            if (QSDataCollector.reminingTasksForCycles <= 0) {
                                QSDataCollector.closeExecutorsForCycles()
                            }
                        } else {
                            val apiResponse = response?.body() as ApiResponse?

                            if (apiResponse?.data != null) {
                                // Only numeric data counts as accepted. Other non-null data
                                // counts as a failed upload.
                                if (apiResponse.data is Number) {
                                    //Notify the delegate that a cycle has been sent
                                    delegate?.didUploadResults(1)
                                    // Submitting to a shut-down executor is rejected, so the sent
                                    // flag is only persisted while poolForCycles is still running;
                                    // the update task is submitted but not awaited.
                                    if (!QSDataCollector.poolForCycles?.isShutdown!!)
                                        QSDataCollector.poolForCycles?.submit(Callable {
                                            cycle.sent = true
                                            db.qsCycleDao().update(cycle)
                                        })
                                    try {
                                        // This release and decrement run right after the update is
                                        // submitted, so closeExecutorsForCycles may be called
                                        // while that update is still queued.
                                        semaphore.release()
                                        QSDataCollector.reminingTasksForCycles--
                                        if (QSDataCollector.reminingTasksForCycles <= 0) {
                                            QSDataCollector.closeExecutorsForCycles()
                                        }
                                    } catch (ex: InterruptedException) {
                                        ex.printStackTrace()
                                    } catch (ex: ExecutionException) {
                                        ex.printStackTrace()
                                    }
                                } else {
                                    semaphore.release()
                                    QSDataCollector.reminingTasksForCycles--
                                    QSDataCollector.cycleUploadFailed = true
                                    if (QSDataCollector.reminingTasksForCycles <= 0) {
                                        QSDataCollector.closeExecutorsForCycles()
                                    }
                                }
                            } else {
                                // Null data, including a null response or body, counts as a failed
                                // upload.
                                semaphore.release()
                                QSDataCollector.reminingTasksForCycles--
                                if (QSDataCollector.reminingTasksForCycles <= 0) {
                                    QSDataCollector.closeExecutorsForCycles()
                                }
                                QSDataCollector.cycleUploadFailed = true
                            }
                        }


                    }

                    // Network errors and other exceptions raised by the call end here, with the
                    // same release, decrement and failure flag as a rejected upload.
                    override fun onFailure(call: Call<GenericApiResponse>, t: Throwable?) {

                        Log.e(QSDataCollector.TAG, "onFailure : " + t?.message)
                        semaphore.release()

                        QSDataCollector.reminingTasksForCycles--
                        QSDataCollector.cycleUploadFailed = true
                        if (QSDataCollector.reminingTasksForCycles <= 0) {
                            QSDataCollector.closeExecutorsForCycles()
                        }
                    }
                })
        // The return value is always -1 and carries no result; outcomes are reported only through
        // the semaphore, the shared counters and the delegate.
        return -1
    }
}
