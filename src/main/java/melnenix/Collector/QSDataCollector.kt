/*
 * Uploads locally stored measurement data (cycles, monitoring sessions and logs, incident tickets,
 * screenshots) to the collector web service, and reads cycles back from the local database with
 * their related records. Each upload reads rows on small executors, serializes them to JSON with
 * Gson and enqueues a Retrofit call from ServiceGenerator; a positive answer marks the rows sent,
 * again on an executor. Batch uploads either count outstanding answers in shared counters and
 * close their pools when the count reaches zero, or run in a coroutine that sends one item and
 * waits on a semaphore for its answer before the next. Final outcomes go to delegates stored in
 * object fields, and failure flags are cleared when they are reported. The read methods block the
 * caller on each database future and return fully assembled cycles.
 */
package melnenix.Collector

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Environment
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.HashSet
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore
import kotlin.math.max
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import melnenix.Database.room.Entities.QSActionFactory
import melnenix.Database.room.Entities.QSCycle
import melnenix.Database.room.Entities.QSIncidentTicket
import melnenix.Database.room.Entities.QSMonitoringLog
import melnenix.Database.room.Entities.QSMonitoringSession
import melnenix.Database.room.Entities.QSScenario
import melnenix.Database.room.Entities.QSServer
import melnenix.Database.room.Entities.QSTest
import melnenix.Database.room.Entities.QSTimeoutGroup
import melnenix.Database.room.QSDatabase
import melnenix.Database.room.QSDatabaseHelper
import kotlin.jvm.internal.Ref
import melnenix.QOSI
import melnenix.SystemMetrics.Interfaces.IProgressResult
import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Model.Exceptions.QSTestError
import melnenix.Utils.MyUtils
import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.APIServices.QSCollectorApiService
import melnenix.Webservices.APIServices.QSIncidentTicketApiService
import melnenix.Webservices.ApiResponse.ApiErrorResponse
import melnenix.Webservices.ApiResponse.ApiResponse
import melnenix.Webservices.ApiResponse.ApiResponseDeserialiser
import melnenix.Webservices.ApiResponse.CycleApiResponseDeserialiser
import melnenix.Webservices.ApiResponse.GenericApiResponse
import melnenix.Webservices.ApiResponse.IncidentTicketApiResponseDeserialiser
import melnenix.Webservices.Managers.QSScenarioManager
import melnenix.Webservices.QSApiError
import melnenix.Webservices.ServiceGenerator
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Pools, counters, flags and delegates are shared across calls. Each upload method reassigns the
 * pool fields it uses (the session uploads keep one pool), so overlapping runs of the same upload
 * share them.
 */
object QSDataCollector {

    /**
     * Sort keys for getCycles; date is the only value, and getCycles handles it with the
     * date-ordered queries.
     */
    enum class QSCycleSort {
        date
    }

    /**
     * Direction for getCycles; ascending selects the ascending queries and any other value selects
     * the descending ones.
     */
    enum class QSCycleOrder {
        ascending, descending
    }

    /**
     * Newest cycles first by date; these defaults have the same types as the sort and order
     * parameters of getCycles.
     */
    val defaultSort = QSCycleSort.date
    val defaultOrder = QSCycleOrder.descending

    internal val TAG = "QSDataCollector"

    /**
     * Single-thread pool that both cycle uploads recreate on each call; it runs the database reads
     * and the updates that mark a cycle sent. closeExecutorsForCycles shuts down whichever pool
     * the field holds at that moment.
     */
    internal var poolForCycles: ExecutorService? = null
    /**
     * Cycles not yet accounted for in the current cycle upload: set to the list size, then lowered
     * once per cycle by a callback, by the no-test branch or by the coroutine loop. The
     * no-delegate upload closes its pools when it reaches zero or below.
     */
    internal var reminingTasksForCycles: Int = 0
    /**
     * Second single-thread pool, created only by the no-delegate cycle upload; its response
     * callback uses it for the update that sets sent=true.
     */
    private var poolForUpdatingCycles: ExecutorService? = null
    /**
     * Result of the last allCyclesToSend read; both cycle uploads iterate over this shared list.
     */
    internal var cyclesToSend: List<QSCycle>? = null
    /**
     * Set only by the delegate overload when a cycle gets a failed or non-numeric answer;
     * closeExecutorsForCycles reports an error for it and resets it to false.
     */
    var cycleUploadFailed: Boolean = false

    /**
     * Stored only by the delegate overload of sendCyclesToServer; closeExecutorsForCycles reports
     * to it whichever overload triggered the close, and nothing here clears it.
     */
    private var delegateForCycleSending: IProgressResult<Int>? = null

    /**
     * Handles cycles one at a time on poolForCycles. The loop waits for each cycle's task, which
     * purges and reads the tests, then deletes an empty cycle or enqueues its upload. Server
     * answers come later, so the method returns true before they arrive; the answer that brings
     * reminingTasksForCycles to zero shuts both pools and reports to delegateForCycleSending. With
     * includingTraces=false the tests are sent without traces.
     */
    fun sendCyclesToServer(includingTraces: Boolean = true): Boolean {

        // Both pools are new on each call and have one thread each, so tasks on a pool run in the
        // order they were submitted.
        poolForCycles = Executors.newFixedThreadPool(1)
        poolForUpdatingCycles = Executors.newFixedThreadPool(1)

        // Lenient Gson that writes NaN and infinite floating-point values instead of rejecting
        // them; it only turns the finished JsonObject into text, while a plain Gson() builds each
        // tree.
        val gson = GsonBuilder().setLenient().serializeSpecialFloatingPointValues().create()

        val db =
            QSDatabaseHelper.getInstance(QOSI.applicationContext)
        // Service created with "cycle"; CycleApiResponseDeserialiser reads its answers, and
        // success is recognised below by a numeric data value.
        val collectorService =
            ServiceGenerator.createService(
                QSCollectorApiService::class.java, "cycle", ServiceGenerator.authenticator,
                CycleApiResponseDeserialiser::class.java
            )

        // The DAO read runs on the pool thread, and get() blocks the caller until it finishes.
        var futureCycles =
            poolForCycles?.submit(Callable<List<QSCycle>> { db.qsCycleDao().allCyclesToSend })

        try {
            cyclesToSend = futureCycles?.get()
            // Starts the countdown at the number of cycles read: 3 cycles start it at 3, and the
            // third cycle accounted for brings it to 0 and closes the pools.
            reminingTasksForCycles = cyclesToSend?.size ?: cyclesToSend!!.size
        } catch (e: InterruptedException) {
            // On interruption or a failed read the stack trace is printed and the method carries
            // on; cyclesToSend then keeps the value it held before this call.
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }

        // Each cycle becomes one task on the single-thread pool, and future.get() at the end of
        // the loop waits for it. The database work for the cycles therefore runs strictly in
        // sequence, while their network calls overlap.
        cyclesToSend?.forEach { cycle ->
            val future = poolForCycles?.submit(Callable<Long> {
                // The purge runs before the tests are read; its count is only logged.
                val nb = db.qsTestDao().purge(cycle.id)
                Log.d(TAG, "nbDeletedTest : $nb")
                val tests: List<QSTest>? = db.qsTestDao().getAllTestsFromIdCycle(cycle.id)

                // A null or empty test list sends nothing: the else branch deletes the cycle row
                // and counts it as done.
                if (tests != null && tests.isNotEmpty()) {

                    // Traces are read per test, and test.id must be non-null because of the !!.
                    if (includingTraces) {
                        for (test in tests) {
                            test.traces = db.qsTraceDao().getAllTracesFromIdTest(test.id!!)
                        }
                    }
                    // The tests are attached to the cycle before it is serialized.
                    cycle.tests = tests

                    // Payload shape: {"cycle": <serialized cycle>}.
                    val data = JsonObject()
                    data.add("cycle", Gson().toJsonTree(cycle.serialized))
                    val json = gson.toJson(data)

                    // enqueue returns at once. The callbacks run later, after this task and
                    // possibly after the loop has moved on to later cycles.
                    collectorService.sendCycles(json).enqueue(object :
                        Callback<GenericApiResponse> {
                        // A transport failure counts the cycle as done without marking it sent.
                        override fun onFailure(call: Call<GenericApiResponse>, t: Throwable?) {
                            Log.e(TAG, "onFailure : ${t?.message}");
                            reminingTasksForCycles--
                            if (reminingTasksForCycles <= 0) {
                                closeExecutorsForCycles()
                            }
                            Log.d(TAG, "[cycles] failure sending cycle")
                        }

                        override fun onResponse(
                            call: Call<GenericApiResponse>,
                            response: Response<GenericApiResponse>
                        ) {
                            // An ApiErrorResponse body counts the cycle as done without marking it
                            // sent.
                            val apiResponse = response.body();
                            if (apiResponse is ApiErrorResponse) {
                                Log.e(TAG, "on not response : ${apiResponse.getMessage()}");

                                reminingTasksForCycles--
                                if (reminingTasksForCycles <= 0) {
                                    closeExecutorsForCycles()
                                }
                                Log.d(
                                    TAG, "[cycles] error when sending cycles " +
                                            apiResponse.getMessage()
                                )
                            } else {
                                // Any other body is treated as an ApiResponse; a null body or null
                                // data goes to the else branch that only counts the cycle.
                                val apiData = apiResponse as ApiResponse?
                                if (apiData != null && apiData.data != null) {

                                    // Only numeric data counts as success, and the same number
                                    // becomes the server-side cycle id copied onto a linked
                                    // incident ticket. Non-numeric data still counts the cycle as
                                    // done but marks nothing.
                                    if (apiData.data is Number) {

                                        //async updating
                                        if (poolForUpdatingCycles?.isShutdown == false) {

                                            // The update is skipped once the pool has been shut
                                            // down; otherwise the callback blocks on get() until
                                            // the cycle row is saved with sent=true.
                                            val update =
                                                poolForUpdatingCycles?.submit(Callable<Int> {
                                                    cycle.sent = true
                                                    db.qsCycleDao().update(cycle)
                                                })
                                            update?.get()
                                        }

                                        // Only the cycle recorded as linked with the last incident
                                        // ticket passes its server id on to that ticket.
                                        if (QOSI.Companion.isCycleLinkedWithLastIncidentTicket() && cycle.id == QOSI.Companion.getIdCycleLinkedWithIncidentTicket()) {

                                            // A ticket that already has a distant id is updated on
                                            // the server; if there is none, the run block below
                                            // sends the local ticket, if any, for the first time.
                                            QOSI.Companion.getCurrentIncidentTicketDistantId()
                                                ?.let {

                                                    // Private pool for the ticket read; whichever
                                                    // updateTicket callback fires shuts it down.
                                                    val poolForIncidentTicket =
                                                        Executors.newFixedThreadPool(
                                                            1
                                                        )

                                                    val futureIncidentTicketUpdate =
                                                        poolForIncidentTicket.submit(Callable<QSIncidentTicket> {
                                                            return@Callable db.qsIncidentTicketDao()
                                                                .getIncidentTicket(
                                                                    QOSI.Companion.getCurrentIncidentTicketId()!!
                                                                )
                                                        })
                                                    // Blocks the callback until the ticket is read;
                                                    // getCurrentIncidentTicketId() must be non-null here
                                                    // because of the !!.
                                                    val incidentTicketToUpdate = futureIncidentTicketUpdate.get()
                                                    // The new idQSCycle reaches updateTicket in memory
                                                    // only; this branch does not write it to the local
                                                    // database.
                                                    incidentTicketToUpdate.idQSCycle =
                                                        (apiData.data as Number).toInt()

                                                    updateTicket(
                                                        incidentTicketToUpdate,
                                                        object : IApiCompletionHandler<Int> {
                                                            override fun onSuccess(result: Int) {
                                                                poolForIncidentTicket.shutdown()
                                                            }

                                                            override fun onError(
                                                                error: QSApiError,
                                                                message: String?,
                                                                data: Any?
                                                            ) {
                                                                poolForIncidentTicket.shutdown()
                                                            }

                                                        })

                                                } ?: run {

                                                // With no distant id but a local ticket id, the
                                                // ticket is read, given the cycle's server id and
                                                // saved locally before sendTicket is called.
                                                // sendTicket reads the ticket again from the
                                                // database, so the save has to finish first, which
                                                // the get() on it enforces.
                                                QOSI.Companion.getCurrentIncidentTicketId()
                                                    ?.let {

                                                        val poolForIncidentTicket =
                                                            Executors.newFixedThreadPool(
                                                                1
                                                            )

                                                        val futureIncidentTicket =
                                                            poolForIncidentTicket.submit(Callable<QSIncidentTicket> {
                                                                return@Callable db.qsIncidentTicketDao()
                                                                    .getIncidentTicket(it)
                                                            })
                                                        val ticket = futureIncidentTicket.get()

                                                        ticket.idQSCycle =
                                                            (apiData.data as Number).toInt()
                                                        poolForIncidentTicket.submit(Callable {
                                                            db.qsIncidentTicketDao().update(ticket)
                                                        }).get()

                                                        // sendTicket uses pools of its own; this pool is
                                                        // shut down only when sendTicket reports back
                                                        // through the delegate.
                                                        sendTicket(
                                                            ticket.id,
                                                            object : IApiCompletionHandler<Int> {
                                                                override fun onSuccess(result: Int) {
                                                                    poolForIncidentTicket.shutdown()
                                                                }

                                                                override fun onError(
                                                                    error: QSApiError,
                                                                    message: String?,
                                                                    data: Any?
                                                                ) {
                                                                    poolForIncidentTicket.shutdown()
                                                                }

                                                            })
                                                    }
                                            }

                                        }

                                        // Logged for any numeric answer, whether or not a ticket
                                        // was involved.
                                        Log.d(TAG, "[cycles] success sending cycles")

                                    }
                                    // Reached for every answer with non-null data, numeric or not.
                                    reminingTasksForCycles--
                                    if (reminingTasksForCycles <= 0) {
                                        closeExecutorsForCycles()
                                    }

                                } else {
                                    // A null body or null data counts the cycle as done and marks
                                    // nothing.
                                    Log.e(TAG, "apiResponse is null or empty")

                                    reminingTasksForCycles--
                                    if (reminingTasksForCycles <= 0) {
                                        closeExecutorsForCycles()
                                    }
                                }
                            }
                        }
                    })

                } else {
                    //cycle has no tests so delete it
                    val deletedCycle = db.qsCycleDao().deleteQSCycleWithId(cycle.id)
                    Log.d(
                        TAG,
                        "deletedCycle ?: $deletedCycle"
                    )
                    // The empty cycle counts as done; if it was the last one outstanding, the
                    // pools close from inside this pool task.
                    reminingTasksForCycles--
                    if (reminingTasksForCycles <= 0) {
                        closeExecutorsForCycles()
                    }
                }

                -1
            })

            // Waits for the cycle's database work and the enqueue, not for the server answer.
            future?.get()
        }


        // Logged once every task has run; answers may still be pending.
        Log.d(TAG, "[ScriptRunner] finished cycle 5GMark")

        // The result does not depend on how the uploads turn out.
        return true
    }

    /**
     * Same upload as above, reported to delegate, and strictly one cycle at a time: a coroutine
     * sends a cycle, blocks on a semaphore until its callback releases it, and only then moves on.
     * The method returns true right after starting the coroutine. Failures are collected in
     * cycleUploadFailed and reported once by closeExecutorsForCycles at the end. Unlike the first
     * overload, no tests are purged and no incident ticket is touched.
     */
    fun sendCyclesToServer(
        includingTraces: Boolean = true,
        delegate: IProgressResult<Int>
    ): Boolean {

        // Stored so that closeExecutorsForCycles, which takes no arguments, can report to it.
        delegateForCycleSending = delegate

        // Only one pool here; the read and the sent=true updates share it.
        poolForCycles = Executors.newFixedThreadPool(1)

        val gson = GsonBuilder().setLenient().serializeSpecialFloatingPointValues().create()

        val db =
            QSDatabaseHelper.getInstance(QOSI.Companion.applicationContext)
        val collectorService =
            ServiceGenerator.createService(
                QSCollectorApiService::class.java, "cycle", ServiceGenerator.authenticator,
                CycleApiResponseDeserialiser::class.java
            )

        var futureCycles =
            poolForCycles?.submit(Callable<List<QSCycle>> { db.qsCycleDao().allCyclesToSend })

        try {
            cyclesToSend = futureCycles?.get()
            // Starts the countdown at the number of cycles read; in this overload the countdown
            // does not decide when reporting happens.
            reminingTasksForCycles = cyclesToSend?.size ?: cyclesToSend!!.size
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }

        // Zero permits, so each acquire() waits for exactly one release() from the callback of the
        // request just sent. With cycles A and B: send A and wait; A's callback releases; send B
        // and wait; B's callback releases; report.
        val semaphore = Semaphore(0)

        // Runs on the coroutine thread pool, where the blocking DAO calls and acquire() hold a
        // thread for the whole upload; the returned Deferred is not kept.
        GlobalScope.async {
            val cycles = cyclesToSend
            // Nothing to send: the delegate hears success at once, without
            // closeExecutorsForCycles.
            if (cycles.isNullOrEmpty()) {
                delegate.didFinished()
            } else {
                for (cycle in cycles) {
                    // In this overload the tests and traces are read directly on the coroutine
                    // thread, not through the pool.
                    val tests: List<QSTest>? = db.qsTestDao().getAllTestsFromIdCycle(cycle.id)
                    if (tests != null && tests.isNotEmpty()) {
                        if (includingTraces) {
                            for (test in tests) {
                                test.traces = db.qsTraceDao().getAllTracesFromIdTest(test.id!!)
                            }
                        }
                        cycle.tests = tests

                        val data = JsonObject()
                        data.add("cycle", Gson().toJsonTree(cycle.serialized))

                        collectorService.sendCycles(gson.toJson(data)).enqueue(object :
                            Callback<GenericApiResponse> {
                            override fun onFailure(call: Call<GenericApiResponse>, t: Throwable?) {
                                Log.e(TAG, "onFailure : ${t?.message}")
                                // The failure is recorded rather than reported, so the loop goes
                                // on with the next cycle.
                                cycleUploadFailed = true
                                semaphore.release()
                            }

                            override fun onResponse(
                                call: Call<GenericApiResponse>,
                                response: Response<GenericApiResponse>
                            ) {
                                val apiResponse = response.body()
                                // Success needs an ApiResponse body with numeric data; any other
                                // answer, including a null body, marks the run as failed.
                                if (apiResponse is ApiResponse && apiResponse.data is Number) {
                                    //async updating
                                    poolForCycles?.submit(Callable<Int> {
                                        cycle.sent = true
                                        db.qsCycleDao().update(cycle)
                                    })
                                } else {
                                    cycleUploadFailed = true
                                }
                                // release() follows the queuing of the update, so that update is
                                // already on poolForCycles when the final closeExecutorsForCycles
                                // calls shutdown(), and shutdown() still runs queued tasks.
                                semaphore.release()
                            }
                        })

                        // wait until the server answered for this cycle
                        semaphore.acquire()
                    } else {
                        // A cycle without tests is deleted and nothing is sent, so the semaphore
                        // is not used for it.
                        db.qsCycleDao().deleteQSCycleWithId(cycle.id)
                    }
                    // Lowered once per processed cycle, whether it was sent or deleted.
                    reminingTasksForCycles--
                }
                // Reached after the last answer; reports the collected outcome and shuts the pool.
                closeExecutorsForCycles()
            }
        }

        return true
    }

    /**
     * Reads the ticket with idTicketToSend and posts it. On a numeric answer it stores that number
     * as objectId, marks the ticket sent and passes the id to delegate.onSuccess. The database
     * read blocks the caller, and its exceptions propagate as declared; the upload completes later
     * through the callback. A missing ticket, a transport error, an error body or an empty answer
     * go to delegate.onError.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun sendTicket(idTicketToSend: Int, delegate: IApiCompletionHandler<Int>) {

        // Each call has its own pools and answers its own delegate.
        val poolForIncidentTicket = Executors.newFixedThreadPool(1)
        // Runs the database writes made after the server answers.
        val poolForUpdatingIncidentTicket = Executors.newFixedThreadPool(1)

        val db =
            QSDatabaseHelper.getInstance(QOSI.Companion.applicationContext)

        val futureIncidentTicket =
            poolForIncidentTicket?.submit(Callable<QSIncidentTicket> {
                return@Callable db.qsIncidentTicketDao().getIncidentTicket(idTicketToSend)
            })

        // Blocks until the read finishes; a null ticket leads to the final run block.
        val ticket = futureIncidentTicket?.get()

        ticket?.let { ticket ->

            val gson = GsonBuilder().setLenient().serializeSpecialFloatingPointValues().create()
            val data = JsonObject()
            // Payload shape: {"ticket": <serialized ticket>}.
            data.add("ticket", Gson().toJsonTree(ticket.serialized))
            val json = gson.toJson(data)

            // The full ticket JSON is logged under its own tag.
            Log.d("incidentticket", json)

            val collectorService =
                ServiceGenerator.createService(
                    QSIncidentTicketApiService::class.java, "incident", ServiceGenerator.authenticator,
                    IncidentTicketApiResponseDeserialiser::class.java
                )

            try {
                // The task only enqueues the call, and its future is not awaited, so this method
                // returns before any answer.
                poolForIncidentTicket?.submit(Callable<Unit> {
                    collectorService.sendTicket(json).enqueue(object :
                        Callback<GenericApiResponse> {
                        override fun onFailure(call: Call<GenericApiResponse>, t: Throwable?) {
                            Log.e(TAG, "onFailure : ${t?.message}")
                            delegate?.onError(
                                QSApiError.serverError,
                                "onFailure : ${t?.message}",
                                null
                            )
                            // Both pools are shut down whenever an outcome is reported; shutdown()
                            // lets tasks already submitted finish.
                            closeExecutorsForIncidentTicket(poolForIncidentTicket, poolForUpdatingIncidentTicket)
                        }

                        override fun onResponse(
                            call: Call<GenericApiResponse>,
                            response: Response<GenericApiResponse>
                        ) {
                            val apiResponse = response.body()
                            if (apiResponse is ApiErrorResponse) {
                                Log.e(TAG, "onResponse : ${apiResponse.getMessage()}")
                                delegate?.onError(
                                    QSApiError.serverError,
                                    "onFailure : ${apiResponse.getMessage()}",
                                    null
                                )
                                closeExecutorsForIncidentTicket(poolForIncidentTicket, poolForUpdatingIncidentTicket)
                            } else {
                                val apiData = apiResponse as ApiResponse?
                                if (apiData != null && apiData.data != null) {
                                    if (apiData.data is Number) {
                                        Log.d(TAG, "OK successfully sent ticket")
                                        //async updating
                                        val idTicket: Int? =
                                            if (poolForUpdatingIncidentTicket != null) {

                                                // The callback blocks on get() until the ticket row
                                                // is updated, so the id passed on comes from the
                                                // saved ticket. Example: data 57 sets objectId to 57
                                                // and sent to true, and onSuccess receives 57.
                                                poolForUpdatingIncidentTicket?.submit(
                                                    Callable<Int> {
                                                        ticket.sent = true
                                                        ticket.objectId = apiData.data as Int
                                                        db.qsIncidentTicketDao().update(ticket)
                                                        return@Callable ticket.objectId
                                                    })?.get()
                                            } else null


                                        poolForUpdatingIncidentTicket?.submit(
                                            Callable<List<QSIncidentTicket>> {
                                                db.qsIncidentTicketDao().getAllIncidentTickets()

                                                db.qsIncidentTicketDao().getAllIncidentTickets()

                                            })?.get()

                                        // A null id reports notFound instead of success.
                                        idTicket?.let {
                                            delegate?.onSuccess(idTicket)
                                        } ?: run {
                                            delegate?.onError(
                                                QSApiError.notFound,
                                                "no value for idQSIncidentTicket",
                                                null
                                            )
                                        }

                                        // The pools are closed after the delegate has been called.
                                        closeExecutorsForIncidentTicket(poolForIncidentTicket, poolForUpdatingIncidentTicket)

                                    }
                                } else {
                                    Log.e(TAG, "apiResponse is null or empty")
                                    delegate?.onError(
                                        QSApiError.notFound,
                                        "apiResponse is null or empty",
                                        null
                                    )

                                    closeExecutorsForIncidentTicket(poolForIncidentTicket, poolForUpdatingIncidentTicket)
                                }
                            }
                        }
                    })

                })
            } catch (e: Exception) {
                // Catches exceptions thrown while submitting the enqueue task and reports them as
                // serverError.
                Log.e(TAG, "error while sending incident ticket")
                delegate?.onError(
                    QSApiError.serverError,
                    "error while sending incident ticket",
                    null
                )
            }

        } ?: run {
            // The ticket was not found, so no request is made.
            Log.e(TAG, "error cannot find this ticket in db")
            delegate?.onError(
                QSApiError.serverError,
                "error cannot find this ticket in db",
                null
            )
        }

    }

    /**
     * Sends the given ticket, exactly as it is in memory, to the server entry for its objectId,
     * and passes a numeric answer to delegate.onSuccess. Nothing is read from or written to the
     * database here, so any local save belongs to the caller. The request is enqueued from a task
     * on a private pool, and the method returns at once.
     */
    fun updateTicket(ticket: QSIncidentTicket, delegate: IApiCompletionHandler<Int>) {


        val gson = GsonBuilder().setLenient().serializeSpecialFloatingPointValues().create()
        val data = JsonObject()
        data.add("ticket", Gson().toJsonTree(ticket.serialized))
        val json = gson.toJson(data)

        Log.d("incidentticket", json)

        val poolForIncidentTicket = Executors.newFixedThreadPool(1)
        val poolForUpdatingIncidentTicket = Executors.newFixedThreadPool(1)

        val db =
            QSDatabaseHelper.getInstance(QOSI.Companion.applicationContext)

        // The objectId is built into the path given to createService and is also passed to
        // updateTicket as a Long.
        val collectorService =
            ServiceGenerator.createService(
                QSIncidentTicketApiService::class.java, "incident/{${ticket.objectId}}", ServiceGenerator.authenticator,
                IncidentTicketApiResponseDeserialiser::class.java
            )

        // Only this pool receives a task; closeExecutorsForIncidentTicket shuts both pools when an
        // outcome is reported.
        poolForUpdatingIncidentTicket?.submit(Callable<Unit> {
            collectorService.updateTicket(ticket.objectId.toLong(), json).enqueue(object :
                Callback<GenericApiResponse> {
                override fun onFailure(call: Call<GenericApiResponse>, t: Throwable) {
                    Log.e(TAG, "onFailure : ${t.message}")
                    delegate?.onError(QSApiError.serverError, "onFailure : ${t.message}", null)
                    closeExecutorsForIncidentTicket(poolForIncidentTicket, poolForUpdatingIncidentTicket)
                }

                override fun onResponse(
                    call: Call<GenericApiResponse>,
                    response: Response<GenericApiResponse>
                ) {
                    val apiResponse = response.body();
                    if (apiResponse is ApiErrorResponse) {
                        Log.e(TAG, "onResponse : ${apiResponse.getMessage()}");
                        delegate?.onError(QSApiError.serverError, "onFailure : ${apiResponse.getMessage()}", null)

                        closeExecutorsForIncidentTicket(poolForIncidentTicket, poolForUpdatingIncidentTicket)
                    } else {
                        val apiData = apiResponse as ApiResponse?;
                        if (apiData != null && apiData.data != null) {

                            if (apiData.data is Number) {
                                Log.d(TAG, "OK successfully updated ticket")

                                // The pools are shut down before onSuccess runs, so the delegate
                                // is called after cleanup.
                                closeExecutorsForIncidentTicket(poolForIncidentTicket, poolForUpdatingIncidentTicket)

                                // The numeric data is passed on as an Int.
                                delegate?.onSuccess(apiData.data as Int)
                            }

                        } else {
                            Log.e(TAG, "apiResponse is null or empty")
                            delegate?.onError(QSApiError.notFound, "apiResponse is null or empty", null)

                            closeExecutorsForIncidentTicket(poolForIncidentTicket, poolForUpdatingIncidentTicket)

                        }
                    }
                }
            })

        })

    }

    /**
     * Shuts down the ticket pools of one sendTicket or updateTicket call.
     */
    private fun closeExecutorsForIncidentTicket(vararg pools: ExecutorService) {
        Log.d(TAG, "========== all tasks for incident ticket are finished ===========")
        pools.forEach { it.shutdown() }
    }

    /**
     * Uploads every session from monitoringCyclesToSend, one task per session on the shared
     * poolForMonitorSessions. Each task enqueues the post, and the loop waits only for that task.
     * Each answer lowers reminingTasksForSessions, and the last one calls
     * closeExecutorsForSessions, which reports to the delegate stored by the other overload, if
     * any. A positive sessionId from the server is stored in QOSI and marks the session and its
     * logs sent. Returns true before the answers arrive.
     */
    fun sendMonitoringSessionsToServer(): Boolean {

        // Created on first use and then reused by both batch session uploads;
        // closeExecutorsForSessions leaves it running.
        poolForMonitorSessions = poolForMonitorSessions ?: Executors.newFixedThreadPool(1)

        val gson = GsonBuilder().setLenient().serializeSpecialFloatingPointValues().create()

        val db =
            QSDatabaseHelper.getInstance(QOSI.Companion.applicationContext)
        val collectorService =
            ServiceGenerator.createService(
                QSCollectorApiService::class.java, "monitoringsession", ServiceGenerator.authenticator,
                ApiResponseDeserialiser::class.java
            )

        val futureMonitorSessions =
            poolForMonitorSessions?.submit(
                Callable<List<QSMonitoringSession>> {
                    return@Callable db.qsMonitoringSessionDao().monitoringCyclesToSend
                })

        try {
            sessionsToSend = futureMonitorSessions?.get()
            // Starts the countdown at the number of sessions read.
            reminingTasksForSessions = sessionsToSend?.size ?: sessionsToSend!!.size
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }

        sessionsToSend?.forEach { session ->
            val future = poolForMonitorSessions?.submit(Callable<Long> {

                // Payload shape: {"session": <serialized session>}.
                val data = JsonObject()
                data.add("session", Gson().toJsonTree(session.serialized))
                val json = gson.toJson(data)

                collectorService.sendMonitoringSession(json).enqueue(object :
                    Callback<GenericApiResponse> {
                    override fun onFailure(call: Call<GenericApiResponse>, t: Throwable?) {
                        Log.e(TAG, "onFailure : ${t?.message}");
                        reminingTasksForSessions--
                        if (reminingTasksForSessions <= 0) {
                            closeExecutorsForSessions()
                        }
                    }

                    override fun onResponse(
                        call: Call<GenericApiResponse>,
                        response: Response<GenericApiResponse>
                    ) {
                        val apiResponse = response.body();
                        if (apiResponse is ApiErrorResponse) {
                            Log.e(TAG, "onResponse : ${apiResponse.getMessage()}");
                            reminingTasksForSessions--
                            if (reminingTasksForSessions <= 0) {
                                closeExecutorsForSessions()
                            }
                        } else {
                            val apiData = apiResponse as ApiResponse?
                            if (apiData != null && apiData.data != null) {

                                // The toString() of the data value is parsed with the lenient
                                // Gson, so it must read as an object with a sessionId field; data
                                // reading as {"sessionId": 42} gives SessionId(42).
                                val id = gson.fromJson(apiData.data.toString(), SessionId::class.java)
                                // Only a positive id is accepted; 0 or a negative id leaves the
                                // session unsent but still counts it as done.
                                if (id != null && id.sessionId > 0) {
                                    // If the session is the one in QOSI.monitoringSessionId, its
                                    // id becomes the stand-alone distant id; any other session
                                    // sets distantMonitoringProSessionId. With several sessions,
                                    // the last one accepted decides the value.
                                    if (session.id.toLong() == QOSI.Companion.monitoringSessionId) {
                                        QOSI.Companion.setStandAloneDistantMonitoringSessionId(id.sessionId)
                                        Log.d(TAG, "stand alone <<<<<<<<<<<< setting distant monitoring session id = ${id.sessionId} >>>>>>>>>>>>>>>")
                                    } else {
                                        QOSI.Companion.distantMonitoringProSessionId = id.sessionId
                                        Log.d(TAG, "with scenario <<<<<<<<<<<< setting distant monitoring session id = ${id.sessionId} >>>>>>>>>>>>>>>")
                                    }

                                    //async updating
                                    poolForMonitorSessions?.submit(Callable {
                                        // Marks every log of the session sent, then saves the
                                        // session, all in one task on the single pool thread.
                                        session.sent = true
                                        val logs = db.qsMonitoringLogDao().getAllMonitoringLogsFromIdMonitoringSession(session.id)
                                        for (log in logs) {
                                            log.sent = true
                                            db.qsMonitoringLogDao().update(log)
                                        }
                                        db.qsMonitoringSessionDao().update(session)
                                    })
                                }
                                reminingTasksForSessions--
                                if (reminingTasksForSessions <= 0) {
                                    closeExecutorsForSessions()
                                }
                            } else {
                                reminingTasksForSessions--
                                if (reminingTasksForSessions <= 0) {
                                    closeExecutorsForSessions()
                                }
                            }
                        }
                    }
                })

                -1
            })

            // Waits for serialization and the enqueue, not for the answer.
            future?.get()

        }

        return true
    }

    /**
     * Starts false; closeExecutorForUniqueSession() sets it back to false.
     */
    private var monitoringSessionUploadFailed: Boolean = false

    /**
     * Uploads one session by its local id on a new poolForUniqueMonitorSession. Returns false if
     * the session read fails; otherwise it returns once the enqueue task has finished, which is
     * usually before the server answers. A positive server sessionId is stored in QOSI and marks
     * the session's logs sent; the session itself is marked sent unless it is the one still being
     * monitored.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun sendMonitoringSessionToServer(currentSessionId: Long): Boolean {

        // Reassigned on every call; closeExecutorForUniqueSession shuts down whichever pool the
        // field holds at that moment.
        poolForUniqueMonitorSession = Executors.newFixedThreadPool(1)

        val gson = GsonBuilder().setLenient().serializeSpecialFloatingPointValues().create()

        val db =
            QSDatabaseHelper.getInstance(QOSI.Companion.applicationContext)
        val collectorService =
            ServiceGenerator.createService(
                QSCollectorApiService::class.java, "monitoringsession", ServiceGenerator.authenticator,
                ApiResponseDeserialiser::class.java
            )

        val futureMonitorSession =
            poolForUniqueMonitorSession?.submit(
                Callable<QSMonitoringSession> {
                    return@Callable db.qsMonitoringSessionDao().getMonitoringCycle(currentSessionId)
                })

        // An interrupted or failed read returns false before anything is sent.
        val monitorSession = try {
            futureMonitorSession?.get()
        } catch (e: InterruptedException) {
            e.printStackTrace()
            return false
        } catch (e: ExecutionException) {
            e.printStackTrace()
            return false
        }

        // A null session sends nothing; the method then returns the negation of the current flag.
        if (monitorSession != null) {
            val future = poolForUniqueMonitorSession?.submit(Callable<Long> {

                val data = JsonObject()
                data.add("session", Gson().toJsonTree(monitorSession.serialized))
                val json = gson.toJson(data)



                collectorService.sendMonitoringSession(json).enqueue(object : Callback<GenericApiResponse> {
                    override fun onFailure(call: Call<GenericApiResponse>, t: Throwable?) {
                        Log.e(TAG, "onFailure : ${t?.message}");
                        monitoringSessionUploadFailed = true
                        closeExecutorForUniqueSession()
                    }

                    override fun onResponse(call: Call<GenericApiResponse>, response: Response<GenericApiResponse>) {
                        val apiResponse = response.body();
                        if (apiResponse is ApiErrorResponse) {
                            Log.e(TAG, "onResponse : ${apiResponse.getMessage()}");
                            monitoringSessionUploadFailed = true
                            closeExecutorForUniqueSession()
                        } else {
                            val apiData = apiResponse as ApiResponse?
                            if (apiData != null && apiData.data != null) {

                                val id = gson.fromJson(apiData.data.toString(), SessionId::class.java)
                                if (id != null && id.sessionId > 0) {

                                    Log.d(TAG, "<<<<<<<<<<<< setting distant monitoring session id = ${id.sessionId} >>>>>>>>>>>>>>>")

                                    // The server id is routed as in the batch upload, keyed on
                                    // currentSessionId.
                                    if (currentSessionId == QOSI.Companion.monitoringSessionId) {
                                        QOSI.Companion.setStandAloneDistantMonitoringSessionId(id.sessionId)
                                        Log.d(TAG, "stand alone")
                                    } else {
                                        QOSI.Companion.distantMonitoringProSessionId = id.sessionId
                                        Log.d(TAG, "with scenario")
                                    }

                                    //async updating
                                    poolForUniqueMonitorSession?.submit(Callable<Int> {
                                        // The session QOSI is still monitoring stays unsent; once
                                        // monitoring has stopped, or for any other session, it is
                                        // marked sent.
                                        if (currentSessionId != QOSI.Companion.monitoringSessionId || !QOSI.Companion.isMonitoring) {
                                            monitorSession.sent = true
                                        }
                                        val logs = db.qsMonitoringLogDao().getAllMonitoringLogsFromIdMonitoringSession(monitorSession.id)
                                        for (log in logs) {
                                            log.sent = true
                                            db.qsMonitoringLogDao().update(log)
                                        }

                                        // Called before the update, but shutdown() does not stop
                                        // the running task, so the session update below still
                                        // completes.
                                        closeExecutorForUniqueSession()
                                        //update
                                        return@Callable db.qsMonitoringSessionDao().update(monitorSession)

                                    })

                                }

                            } else {
                                //apiResponse is null or empty
                                Log.e(TAG, "error while uploading monitoringsession ");
                                monitoringSessionUploadFailed = true
                                closeExecutorForUniqueSession()
                            }
                        }
                    }
                })

                -1
            })

            // Waits for serialization and the enqueue, not for the answer.
            future?.get()

            Log.d(TAG, ">>> shutting down pool")
        }

        // The flag is read once, after the enqueue task has finished;
        // closeExecutorForUniqueSession sets it back to false.
        return !monitoringSessionUploadFailed
    }

    /**
     * Shared by both batch session uploads and by their sent-marking tasks.
     */
    internal var poolForMonitorSessions: ExecutorService? = null
    /**
     * Replaced by each sendMonitoringLogsToServer call, which also keeps its own local reference
     * to the pool.
     */
    private var poolForMonitorLogss: ExecutorService? = null
    /**
     * Given a new two-thread pool by sendscreenshots.
     */
    private var poolForWebScreenshots: ExecutorService? = null
    private var poolForUniqueMonitorSession: ExecutorService? = null

    /**
     * Outstanding session answers in the no-delegate batch upload; the delegate overload also
     * lowers it once per session.
     */
    internal var reminingTasksForSessions: Int = 0
    /**
     * Set to the number of logs read; each callback of the single log request lowers it by one.
     */
    private var reminingTasksForLogs: Int = 0

    /**
     * Stored by the delegate overload of sendMonitoringSessionsToServer; closeExecutorsForSessions
     * reports to it.
     */
    private var delegateForMonitoringSessionsSending: IProgressResult<Int>? = null
    /**
     * Stored by sendscreenshots.
     */
    internal var delegateForScreenshotsSending: IProgressResult<Int>? = null
    internal var sessionsToSend: List<QSMonitoringSession>? = null
    /**
     * Logs of the session being uploaded; the send task trims this list, and the success callback
     * marks what remains sent.
     */
    private var logsToSend: ArrayList<QSMonitoringLog>? = null
    /**
     * File names found by getAllScreenshots; SendScreenshotsTask reads them.
     */
    private var screenshotsToSend: ArrayList<String>? = null
    var sendingScreenshotFailed: Boolean = false
    private var screenshotUploadFailed: Boolean = false

    //0 = begin !!!
    var index = 0
    /**
     * Number of screenshot names found by the last sendscreenshots call.
     */
    var nbToSend = 0
    var nbSent = 0

    /**
     * Reports the cycle outcome once, to the delegate stored last: an error if cycleUploadFailed
     * was set, which is also cleared, or success otherwise. Both cycle pools are then shut down,
     * and tasks already queued still run.
     */
    internal fun closeExecutorsForCycles() {
        Log.d(TAG, "========== all tasks are finished ===========")
        if (cycleUploadFailed) {
            cycleUploadFailed = false
            delegateForCycleSending?.didFinishedWithError("error while uploading result")
        } else {
            delegateForCycleSending?.didFinished()
        }
        poolForCycles?.shutdown()
        poolForUpdatingCycles?.shutdown()
    }

    /**
     * Only reports; poolForMonitorSessions is not shut down, as every run reuses it and late
     * callbacks of an earlier run may still submit to it. The failure flag is reset as for cycles.
     */
    fun closeExecutorsForSessions() {
        Log.d(TAG, "========== all tasks for monitorSessions are finished ===========")
        if (monitoringUploadFailed) {
            monitoringUploadFailed = false
            delegateForMonitoringSessionsSending?.didFinishedWithError("error while uploading monitoring sessions")
        } else {

            delegateForMonitoringSessionsSending?.didFinished()
        }
    }

    /**
     * Only logs; the log upload shuts its pool itself in its callbacks.
     */
    fun closeExecutorsForLogs() {
        Log.d(TAG, "========== all tasks for monitorLogs are finished ===========")
    }

    /**
     * Clears monitoringSessionUploadFailed and shuts down the current unique-session pool; tasks
     * that are running or queued still finish.
     */
    fun closeExecutorForUniqueSession(){
        Log.d(TAG, "==========  task for uniqueMonitorSessions is finished ===========")
        if (monitoringSessionUploadFailed){
            monitoringSessionUploadFailed = false
        }
        poolForUniqueMonitorSession?.shutdown()
    }

    data class SessionId(@SerializedName("sessionId")val sessionId: Long)
    /**
     * Set by the delegate overload of the batch session upload on any failed answer;
     * closeExecutorsForSessions reports it and clears it.
     */
    var monitoringUploadFailed: Boolean = false

    /**
     * Returns local cycles sorted by date, each with its tests and full scenario, blocking on a
     * database future for every read. For date sorting, only cycles whose scenarioId matches an
     * active scenario in local storage are kept, and onlyComplete switches to the complete-cycle
     * queries. Each kept cycle's scenario is loaded with its action factories, their
     * configurations and defaults, its timeout groups and its configuration.
     */
    fun getCycles(
        sortedBy:
        QSCycleSort, ascending: QSCycleOrder, onlyComplete: Boolean
    ): ArrayList<QSCycle> {
        // Two threads, but every submit is awaited before the next one, so the reads run one at a
        // time; the pool is shut before each return.
        val pool = Executors.newFixedThreadPool(2)
        val db =
            QSDatabaseHelper.getInstance(QOSI.Companion.applicationContext)
        when (sortedBy) {
            QSCycleSort.date -> {

                // The order picks the ascending or descending query, and onlyComplete picks the
                // complete variant: ascending with onlyComplete=true reads
                // completeCyclesSortedByDateAscending.
                val cycles: ArrayList<QSCycle> =
                    if (ascending == QSCycleOrder.ascending)
                        pool.submit(Callable<ArrayList<QSCycle>> {
                            return@Callable if (onlyComplete)
                                db.qsCycleDao().completeCyclesSortedByDateAscending as ArrayList<QSCycle>
                            else
                                db.qsCycleDao().cyclesSortedByDateAscending as ArrayList<QSCycle>
                        }).get()
                    else
                        pool.submit(Callable<ArrayList<QSCycle>> {
                            return@Callable if (onlyComplete)
                                db.qsCycleDao().completeCyclesSortedByDateDescending as ArrayList<QSCycle>
                            else
                                db.qsCycleDao().cyclesSortedByDateDescending as ArrayList<QSCycle>
                        }).get()

                // Filter set of objectIds of the active scenarios in local storage. A cycle whose
                // scenarioId is not among them is dropped, and the kept cycles stay in query
                // order.
                val scenariosList = QSScenarioManager.newInstance().activeScenariosFromLocalStorage.map { scenario -> scenario.objectId }

                val filteredCycles = ArrayList<QSCycle>()
                cycles.forEach {
                    if (scenariosList.contains(it.scenarioId)) {
                        filteredCycles.add(it)
                    }
                }

                // Each kept cycle costs two blocking round trips to the pool: one for its tests,
                // then one for its scenario graph.
                for (cycle in filteredCycles) {
                    cycle.tests =
                            pool.submit(Callable {
                                return@Callable db.qsTestDao().getAllTestsFromIdCycle(cycle.id) as ArrayList<QSTest>
                            }).get()

                    cycle.scenario =
                            pool.submit(Callable<QSScenario> {
                                db.qsScenarioDao().getScenario(cycle.scenarioId!!.toInt()).apply {

                                    actions = db.qsActionFactoryDao().getAllQSActionFactoriesFromScenarioId(id) as ArrayList<QSActionFactory>

                                    for (factory in actions) {
                                        db.qsActionConfigurationDao().getAllQSActionConfigurationFromActionFactoryId(factory.id)
                                        // The configurations are copied into a HashSet, so entries
                                        // that are equal are kept once.
                                        factory.configurations = HashSet(db.qsActionConfigurationDao().getAllQSActionConfigurationFromActionFactoryId(factory.id))

                                        factory.defaultConfiguration = factory.obtainDefaultConfiguration()
                                    }
                                    timeoutGroups = db.qsTimeoutGroupDao().getAllQSTimeoutGroupFromScenarioId(id) as ArrayList<QSTimeoutGroup>
                                    configuration = db.qsScenarioConfigurationDao().getQSScenarioConfigurationFromScenarioId(id)
                                }
                            }).get()
                }

                pool.shutdown()
                return filteredCycles

            }
            else -> {
                // Used for any sort other than date: every cycle in ascending order, with no
                // order, completeness or active-scenario filtering.
                val cs = pool.submit(Callable<ArrayList<QSCycle>> {
                    return@Callable db.qsCycleDao().cyclesSortedByDateAscending as ArrayList<QSCycle>
                }).get()

                for (cycle in cs) {
                    cycle.tests =
                            pool.submit(Callable {
                                return@Callable db.qsTestDao().getAllTestsFromIdCycle(cycle.id) as ArrayList<QSTest>
                            }).get()

                    cycle.scenario =
                            pool.submit(Callable<QSScenario> {
                                db.qsScenarioDao().getScenario(cycle.scenarioId!!.toInt()).apply {

                                    actions = db.qsActionFactoryDao().getAllQSActionFactoriesFromScenarioId(id) as ArrayList<QSActionFactory>

                                    for (factory in actions) {
                                        db.qsActionConfigurationDao().getAllQSActionConfigurationFromActionFactoryId(factory.id)
                                        factory.configurations = HashSet(db.qsActionConfigurationDao().getAllQSActionConfigurationFromActionFactoryId(factory.id))

                                        factory.defaultConfiguration = factory.obtainDefaultConfiguration()
                                    }
                                    timeoutGroups = db.qsTimeoutGroupDao().getAllQSTimeoutGroupFromScenarioId(id) as ArrayList<QSTimeoutGroup>
                                    configuration = db.qsScenarioConfigurationDao().getQSScenarioConfigurationFromScenarioId(id)
                                }
                            }).get()
                }
                pool.shutdown()
                return cs
            }
        }

    }

    /**
     * Task of QSDataCollectorCycleTask1/2 (run on a pool, as the Room calls must be): fills the six
     * holders with the place of the cycle's first test (city, country, country code, county,
     * postal code, state; null when the cycle has no test) and returns the cycle.
     */
    internal fun cycleTask1(city: Ref.ObjectRef<String?>, db: QSDatabase, cycle: QSCycle, country: Ref.ObjectRef<String?>,
                            countryCode: Ref.ObjectRef<String?>, county: Ref.ObjectRef<String?>,
                            postalCode: Ref.ObjectRef<String?>, state: Ref.ObjectRef<String?>): Any? {
        val test = db.qsTestDao().getAllTestsFromIdCycle(cycle.id)?.firstOrNull()
        city.element = test?.locationCity; country.element = test?.locationCountry; countryCode.element = test?.locationCountryCode
        county.element = test?.locationCounty; postalCode.element = test?.locationPostalCode; state.element = test?.locationState
        return cycle
    }

    /**
     * Does the same work as cycleTask1 and passes every argument through unchanged.
     */
    internal fun cycleTask2(city: Ref.ObjectRef<String?>, db: QSDatabase, cycle: QSCycle, country: Ref.ObjectRef<String?>,
                            countryCode: Ref.ObjectRef<String?>, county: Ref.ObjectRef<String?>,
                            postalCode: Ref.ObjectRef<String?>, state: Ref.ObjectRef<String?>): Any? =
        cycleTask1(city, db, cycle, country, countryCode, county, postalCode, state)

    /**
     * Returns the most recent cycle with its tests, its server and its scenario, including the
     * scenario's actions, configurations and timeout groups. Returns null when there is no
     * application context, no last cycle, or any exception along the way. Each read is a blocking
     * get() on a one-thread pool.
     */
    fun getLastCycle(): QSCycle? {
        try {
            // Without an application context, no database is opened.
            return if (QOSI.Companion.applicationContext != null) {
                val pool = Executors.newFixedThreadPool(1)
                val db = QSDatabaseHelper.getInstance(QOSI.Companion.applicationContext)

                val lastCycle = pool.submit(Callable {
                    return@Callable db.qsCycleDao().lastCycle
                }).get()
                // The inner return leaves the function directly with the value of this if.
                return if (lastCycle != null) {
                    val tests = pool.submit(Callable {
                        return@Callable db.qsTestDao().getAllTestsFromIdCycle(lastCycle.id) as ArrayList<QSTest>
                    }).get()
                    lastCycle.tests = tests
                    val scenario = pool.submit(Callable {
                        return@Callable db.qsScenarioDao().getScenario(lastCycle.scenarioId!!.toInt())
                    }).get()

                    val server = pool.submit(Callable<QSServer> {
                        return@Callable db.qsServerDao().getServer(lastCycle.serverId.toInt())
                    }).get()


                    // Fills the scenario's actions, timeout groups and configuration in one task;
                    // get() waits, so the scenario is complete before it is attached to the cycle.
                    pool.submit(Callable {
                        scenario.actions = (db.qsActionFactoryDao().getAllQSActionFactoriesFromScenarioId(scenario.id) as ArrayList<QSActionFactory>).apply {
                            for (factory in this) {

                                db.qsActionConfigurationDao().getAllQSActionConfigurationFromActionFactoryId(factory.id)
                                factory.configurations = HashSet(db.qsActionConfigurationDao().getAllQSActionConfigurationFromActionFactoryId(factory.id))

                                factory.defaultConfiguration = factory.obtainDefaultConfiguration()
                            }
                        }
                        scenario.timeoutGroups = db.qsTimeoutGroupDao().getAllQSTimeoutGroupFromScenarioId(scenario.id) as ArrayList<QSTimeoutGroup>
                        scenario.configuration = db.qsScenarioConfigurationDao().getQSScenarioConfigurationFromScenarioId(scenario.id)

                    }).get()

                    lastCycle.scenario = scenario
                    lastCycle.server = server
                    pool.shutdown()
                    return lastCycle
                } else {
                    pool.shutdown()
                    null
                }
            } else {
                Log.e("QSDataCollector", "QOSI.applicationcontext is null")
                null
            }
        } catch (e: Exception) {
            // Any failure, such as a null scenarioId reaching !!, prints the trace and returns
            // null.
            e.printStackTrace()
            return null
        }

    }

    /**
     * Runs the historyDataseSize query on a new pool and blocks for it; a null result becomes 0,
     * and a failed query surfaces from get() as ExecutionException.
     */
    fun getHistoryDatabaseSize(applicationContext: Context): Int {
        var pool = Executors.newFixedThreadPool(1)
        var db =
            QSDatabaseHelper.getInstance(applicationContext)

        return pool?.submit(Callable {
            return@Callable db.qsCycleDao().historyDataseSize
        })?.get() ?: 0
    }

    /**
     * Counts the cycles to send by reading the whole allCyclesToSend list; returns 0 when the read
     * is interrupted or fails, because the variable keeps its initial value.
     */
    fun getNumberOfDataToSend(applicationContext: Context): Int {
        val pool = Executors.newFixedThreadPool(1)
        val db =QSDatabaseHelper.getInstance(applicationContext)
        var nbResultToSend = 0

        try {
            // The callable writes to the captured local and returns null, so get() serves only as
            // a wait.
            pool?.submit(Callable<Int?> {
                nbResultToSend = db.qsCycleDao().allCyclesToSend.size
                null
            })?.get()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }

        return nbResultToSend
    }

    /**
     * Posts one screenshot file to the screenshots endpoint as a PNG part and deletes the local
     * file on HTTP 200. Returns true once the request is enqueued, and the outcome reaches
     * delegate later. Returns false, after calling delegate.onError, if building the request
     * fails.
     */
    fun sendScreenshot(filename: String, delegate: ICompletionHandler<Int>): Boolean {

        val pool = Executors.newFixedThreadPool(2)

        // Screenshots are kept in the _QOSI_Screenshots folder at the root of external storage,
        // and filename is relative to that folder.
        val baseDir = Environment.getExternalStorageDirectory().toString()

        try {
            val task = pool?.submit(Callable<Long> {
                val bmOptions: BitmapFactory.Options = BitmapFactory.Options()
                bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888 // Default

                // decodeFile returns null for a missing or undecodable file; compress then throws,
                // get() rethrows the exception as ExecutionException, and the catch reports
                // unknownError and returns false.
                val sentBimap = BitmapFactory.decodeFile(baseDir + "/_QOSI_Screenshots/" + filename, bmOptions)

                val collectorService =
                    ServiceGenerator.createService(
                        QSCollectorApiService::class.java, "cycle/screenshots", ServiceGenerator.authenticator,
                        ApiResponseDeserialiser::class.java
                    )

                val baos = ByteArrayOutputStream()
                // PNG is lossless, so compress() ignores the quality argument.
                sentBimap.compress(Bitmap.CompressFormat.PNG, QOSI.SCREENSHOT_QUALITY, baos)
                val bytes = baos.toByteArray()
                // The bitmap is re-encoded to PNG bytes in memory and sent with media type
                // image/png.
                val requestBody = RequestBody.create("image/png".toMediaTypeOrNull(), bytes)
                baos.close()

                // A second form part carrying the fixed text "name".
                val nameSession = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), "name")

                // The file part uses the form field web_screenshot and keeps the file's own name.
                val fileToSend = MultipartBody.Part.createFormData("web_screenshot", filename, requestBody)


                collectorService.sendScreenshots(fileToSend, nameSession).enqueue(object : Callback<GenericApiResponse> {

                    override fun onResponse(call: Call<GenericApiResponse>?, response: Response<GenericApiResponse>?) {

                        val responseCode = response?.code()
                        // Only status 200 counts as success; any other code, other 2xx codes
                        // included, reports unauthorized with the HTTP message.
                        if (responseCode == 200) {
                            val filepath = baseDir + "/_QOSI_Screenshots/" + filename
                            val isDeleted = MyUtils.deleteScreenshot(filepath)
                            Log.d(TAG, "$filename deleted ?$isDeleted")
                            delegate.onSuccess(1)
                        } else {
                            Log.d(TAG, "error while sending screenshot")
                            delegate.onError(QSTestError.unauthorized, response?.message(), null)
                        }
                        // The bitmap is recycled after either outcome, once the callback no longer
                        // needs it.
                        sentBimap.recycle()
                    }

                    override fun onFailure(call: Call<GenericApiResponse>?, t: Throwable?) {
                        Log.d(TAG, "FAILURE =>" + t?.message)
                        delegate.onError(QSTestError.unknownError, t?.message, null)
                        sentBimap.recycle()
                    }
                })

                -1L

            })
            // shutdown() right after submit still lets the submitted task run; it only stops new
            // tasks from being accepted.
            pool?.shutdown()

            // Waits for the task that encodes the image and enqueues the call, not for the server
            // answer.
            val result = task?.get()
            if (result == null) Log.d(TAG, "no available pool")
            return true
        } catch (e: Exception) {
            e.message?.let { Log.e(TAG, it) }
            delegate.onError(QSTestError.unknownError, e.message, null)
        }

        return false
    }

    /**
     * Same session upload as the other overload, reported to delegate, and one session at a time:
     * a coroutine posts a session, waits on a zero-permit semaphore until that session's callback
     * releases it, then continues. Any failure sets monitoringUploadFailed, which
     * closeExecutorsForSessions reports once after the last session. Unlike the other overload,
     * the server's sessionId is not stored in QOSI. Returns true as soon as the coroutine has
     * started.
     */
    fun sendMonitoringSessionsToServer(delegate: IProgressResult<Int>?): Boolean {
        delegateForMonitoringSessionsSending = delegate

        // Reuses the shared pool if an earlier call created it.
        poolForMonitorSessions = poolForMonitorSessions ?: Executors.newFixedThreadPool(1)

        val gson = GsonBuilder().setLenient().serializeSpecialFloatingPointValues().create()

        val db =
            QSDatabaseHelper.getInstance(QOSI.Companion.applicationContext)
        val collectorService =
            ServiceGenerator.createService(
                QSCollectorApiService::class.java, "monitoringsession", ServiceGenerator.authenticator,
                ApiResponseDeserialiser::class.java
            )

        val futureMonitorSessions =
            poolForMonitorSessions?.submit(
                Callable<List<QSMonitoringSession>> {
                    return@Callable db.qsMonitoringSessionDao().monitoringCyclesToSend
                })

        try {
            sessionsToSend = futureMonitorSessions?.get()
            reminingTasksForSessions = sessionsToSend?.size ?: sessionsToSend!!.size
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }

        val semaphore = Semaphore(0)
        GlobalScope.async {
            val sessions = sessionsToSend
            // No sessions: success is reported at once.
            if (sessions.isNullOrEmpty()) {
                delegate?.didFinished()
            } else {
                for (session in sessions) {
                    val data = JsonObject()
                    data.add("session", Gson().toJsonTree(session.serialized))

                    collectorService.sendMonitoringSession(gson.toJson(data)).enqueue(object :
                        Callback<GenericApiResponse> {
                        override fun onFailure(call: Call<GenericApiResponse>, t: Throwable?) {
                            Log.e(TAG, "onFailure : ${t?.message}")
                            monitoringUploadFailed = true
                            semaphore.release()
                        }

                        override fun onResponse(
                            call: Call<GenericApiResponse>,
                            response: Response<GenericApiResponse>
                        ) {
                            val apiResponse = response.body()
                            // Success needs an ApiResponse with data; a parsed sessionId of 0 or
                            // less marks nothing, yet does not count as a failure.
                            if (apiResponse is ApiResponse && apiResponse.data != null) {
                                val id = gson.fromJson(apiResponse.data.toString(), SessionId::class.java)
                                if (id != null && id.sessionId > 0) {
                                    //async updating
                                    poolForMonitorSessions?.submit(Callable {
                                        session.sent = true
                                        val logs = db.qsMonitoringLogDao().getAllMonitoringLogsFromIdMonitoringSession(session.id)
                                        for (log in logs) {
                                            log.sent = true
                                            db.qsMonitoringLogDao().update(log)
                                        }
                                        db.qsMonitoringSessionDao().update(session)
                                    })
                                }
                            } else {
                                monitoringUploadFailed = true
                            }
                            // Released after the sent-marking task is queued, so that task is on
                            // the pool before the next session or the final report.
                            semaphore.release()
                        }
                    })

                    // wait until the server answered for this session
                    semaphore.acquire()
                    // Lowered once per session; here the loop, not the counter, decides when to
                    // report.
                    reminingTasksForSessions--
                }
                closeExecutorsForSessions()
            }
        }

        return true
    }

    /**
     * Sends every log of a local monitoring session to the server session
     * distantMonitoringSessionId in one request, after giving each log the traffic counted until
     * the next log. The last log is left out of the request, since it has no later log to compute
     * a delta from. On an answer whose code is 200, the logs sent are marked sent, and the pool is
     * shut down in either callback. Returns true once the request is enqueued; exceptions from the
     * build task propagate through future.get().
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun sendMonitoringLogsToServer(monitoringSessionId: Long, distantMonitoringSessionId: Long): Boolean {
        Log.d("DataCollector", ">>>>>>>>>> sending  logs with monitoring Id = $monitoringSessionId  " +
                "and server session id =$distantMonitoringSessionId ")
        poolForMonitorLogss = Executors.newFixedThreadPool(1)
        // The callbacks capture this local copy, so they shut down this call's pool even if a
        // later call replaces poolForMonitorLogss.
        val logsPool = poolForMonitorLogss

        val gson = GsonBuilder().setLenient().serializeSpecialFloatingPointValues().create()

        val db =
            QSDatabaseHelper.getInstance(QOSI.Companion.applicationContext)
        // The distant session id is built into the path and is also passed to sendMonitoringLogs.
        val collectorService =
            ServiceGenerator.createService(
                QSCollectorApiService::class.java, "monitoringsession/{$distantMonitoringSessionId}/logs", ServiceGenerator.authenticator,
                ApiResponseDeserialiser::class.java
            )

        val futureMonitorLogs =
            logsPool?.submit(
                Callable<List<QSMonitoringLog>> {
                    return@Callable db.qsMonitoringLogDao()
                        .getAllMonitoringLogsFromIdMonitoringSession(monitoringSessionId)
                })

        try {
            // The ArrayList type allows the in-place removeAt further down.
            logsToSend = futureMonitorLogs?.get() as ArrayList<QSMonitoringLog>
            reminingTasksForLogs = logsToSend?.size ?: logsToSend!!.size
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }

        logsToSend?.let {
            val future = logsPool?.submit(Callable<Long> {

                val finalList = ArrayList<Any?>()

                val tab = logsToSend!!
                // Consecutive pairs: logs [a, b, c] give (a, b) and (b, c); a list of one log or
                // none gives no pairs.
                val mutableSizePairs = tab.zip(tab.drop(1))
                val trafficsData = ArrayList<QSMonitoringSession.trafficsData>()

                for ((first, second) in mutableSizePairs) {
                    // Each counter delta is the second reading minus the first, clamped at 0, and
                    // is 0 unless both readings are positive. For example, 1000 then 1500 gives
                    // 500; 1500 then 800 gives 0; 0 then 500 gives 0. A null reading makes !!
                    // throw, which fails the task.
                    val cellDL: Long =
                            if (second.cellularDLTraffic!! > 0 && first.cellularDLTraffic!! > 0) max(second.cellularDLTraffic!! - first.cellularDLTraffic!!, 0)
                            else 0
                    val cellUL: Long =
                            if (second.cellularULTraffic!! > 0 && first.cellularULTraffic!! > 0) max(second.cellularULTraffic!! - first.cellularULTraffic!!, 0)
                            else 0
                    val wifiDL: Long =
                            if (second.wifiDLTraffic!! > 0 && first.wifiDLTraffic!! > 0) max(second.wifiDLTraffic!! - first.wifiDLTraffic!!, 0)
                            else 0
                    val wifiUL: Long =
                            if (second.wifiULTraffic!! > 0 && first.wifiULTraffic!! > 0) max(second.wifiULTraffic!! - first.wifiULTraffic!!, 0)
                            else 0
                    trafficsData.add(QSMonitoringSession.trafficsData(cellDL, cellUL, wifiDL, wifiUL))
                }

                // Dropping the last log leaves n-1 logs for the n-1 pairs, so log i gets the
                // traffic between log i and log i+1. With [a, b, c], a is sent with a→b and b with
                // b→c, while c is neither sent nor marked sent.
                Log.d("MSession", "removing last log")
                //remove last log
                logsToSend?.let { list ->
                    if (list.size > 0) list.removeAt(list.size - 1)
                }

                // After the removal the two sizes are equal, so the error log and the hasNext()
                // guard only matter if they are not; a log without a matching pair keeps its delta
                // fields unchanged.
                logsToSend?.let {logs ->
                    if (logs.size > trafficsData.size) Log.e("Msession", " size are differents !")
                    var trafficDataIterator = trafficsData.iterator()
                    for(log in logs) {
                        if (trafficDataIterator.hasNext()) {
                            val traffic = trafficDataIterator.next()
                            log.deltaDLCellularTraffic = traffic.cellDL
                            log.deltaULCellularTraffic = traffic.cellUL
                            log.deltaDLWifiTraffic = traffic.wifiDL
                            log.deltaULWifiTraffic = traffic.wifiUL
                        }
                    }
                }


                // The trimmed list is serialized under "logs"; when the session has zero or one
                // log, this is an empty array.
                for (log in logsToSend!!) {
                    finalList.add(log.serialized)
                }
                val data = JsonObject()
                data.add("logs", Gson().toJsonTree(finalList))
                val json = gson.toJson(data)

                collectorService.sendMonitoringLogs(distantMonitoringSessionId, json)
                    .enqueue(object : Callback<GenericApiResponse> {
                        override fun onFailure(call: Call<GenericApiResponse>, t: Throwable?) {
                            Log.e(TAG, "onFailure : ${t?.message}")
                            // Shuts the pool on failure, then lowers the counter once for the
                            // single request.
                            logsPool?.shutdown()

                            reminingTasksForLogs--
                            if (reminingTasksForLogs <= 0) {
                                closeExecutorsForLogs()
                            }
                        }

                        override fun onResponse(
                            call: Call<GenericApiResponse>,
                            response: Response<GenericApiResponse>
                        ) {
                            val apiResponse = response.body();
                            if (apiResponse is ApiErrorResponse) {
                                Log.e(TAG, "onResponse : ${apiResponse.getMessage()}")

                                reminingTasksForLogs--
                                if (reminingTasksForLogs <= 0) {
                                    closeExecutorsForLogs()
                                }
                            } else {
                                val apiData = apiResponse as ApiResponse?
                                if (apiData != null && apiData.data != null) {

                                    // Success is judged by the code field of the parsed answer,
                                    // not by the HTTP status.
                                    if (apiData.code == 200) {

                                        // Queued before the shutdown at the end of onResponse, so
                                        // the marking still runs.
                                        logsPool?.submit(Callable {
                                            for (log in logsToSend!!) {
                                                log.sent = true
                                                db.qsMonitoringLogDao().update(log)
                                            }
                                        })

                                        reminingTasksForLogs--
                                        if (reminingTasksForLogs <= 0) {
                                            closeExecutorsForLogs()
                                        }
                                    }

                                } else {
                                    reminingTasksForLogs--
                                    if (reminingTasksForLogs <= 0) {
                                        closeExecutorsForLogs()
                                    }
                                }
                            }
                            // Reached after every answer, once any marking task has been queued.
                            logsPool?.shutdown()
                        }
                    })

                -1
            })

            // Waits for the delta computation and the enqueue, not for the answer.
            future?.get()

        }

        return true
    }

    /**
     * Lists the file names, not the paths, in the screenshots folder. Returns an empty list when
     * the folder is missing or cannot be listed, so every path returns a non-null list despite the
     * nullable type.
     */
    fun getAllScreenshots(): ArrayList<String>? {
        val result: ArrayList<String> = ArrayList(0)

        val baseDir = Environment.getExternalStorageDirectory().toString()

        val folder = File("$baseDir/_QOSI_Screenshots/")
        if (folder.exists()) {
            val files = folder.listFiles() ?: return result
            for (f in files) {
                result.add(f.name)
            }
        }

        return result
    }

    /**
     * Collects the current screenshot names and, if there are any, uploads them one after another
     * in a background AsyncTask; an empty folder starts nothing.
     */
    fun sendscreenshots(
        delegate: IProgressResult<Int>
    ) {
        poolForWebScreenshots = Executors.newFixedThreadPool(2)
        delegateForScreenshotsSending = delegate

        screenshotsToSend = getAllScreenshots()
        // getAllScreenshots returns a non-null list on every path, so the !! holds.
        nbToSend = screenshotsToSend!!.size
        screenshotsToSend?.let {
            if (it.isNotEmpty()) {
                SendScreenshotsTask().execute()
            }
        }

    }

    /**
     * Works through the shared screenshotsToSend list, sending one file at a time and waiting for
     * each answer before starting the next.
     */
    private class SendScreenshotsTask : AsyncTask<Void, Void, Boolean>() {


        /**
         * The result is not acted on here.
         */
        override fun onPostExecute(result: Boolean?) {
            if (result == true) {
                // screenshots have been sent
            }
        }

        override fun onProgressUpdate(vararg values: Void?) {
            super.onProgressUpdate(*values)
        }

        override fun doInBackground(vararg params: Void?): Boolean {

            var currentScreenshotSent = false

            // Guards against an empty list, where size - 1 is -1.
            if (screenshotsToSend!!.size - 1 >= 0) {
                for (i in 0..(screenshotsToSend!!.size - 1)) {
                    val filepath = screenshotsToSend!![i]
                    Log.d(TAG, "sending screnshot :" + index + " ==> " + filepath)

                    // sendScreenshot returns as soon as the call is enqueued, so completion is
                    // signalled through the flag that either callback sets.
                    sendScreenshot(filepath, object : ICompletionHandler<Int> {
                        override fun onSuccess(result: Int) {
                            currentScreenshotSent = true
                        }

                        override fun onError(error: QSTestError, message: String?, data: Any?) {
                            // An error sets the same flag as success, so one failed screenshot
                            // does not stop the others; a failure that sendScreenshot reports
                            // before returning also ends the wait.
                            currentScreenshotSent = true
                        }


                    })
                    //wait for screenshot sent
                    while (!currentScreenshotSent) {

                        // Polls every 200 ms until a callback has run; a 1-second upload costs
                        // about five wake-ups.
                        Log.d(TAG, "waiting for sending")
                        Thread.sleep(200)
                    }
                    // Reset before the next file.
                    currentScreenshotSent = false
                }
            }
            // Returns true whatever the individual uploads did.
            return true
        }

    }

}
