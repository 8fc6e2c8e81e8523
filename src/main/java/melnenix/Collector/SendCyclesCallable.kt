/*
 * Runs one cycle's upload as a Callable so it can be handed to an executor. call() forwards every
 * argument to SendCyclesToServerTask.cyclesCallable. That method builds a CycleSender from those
 * arguments and passes the same values again to its processCycle, and whatever processCycle
 * returns becomes the Callable's result.
 */
package melnenix.Collector

import com.google.gson.Gson
import java.util.concurrent.Callable
import java.util.concurrent.Semaphore
import melnenix.Database.room.Entities.QSCycle
import melnenix.Database.room.QSDatabase
import melnenix.SystemMetrics.Interfaces.IProgressResult
import melnenix.Webservices.APIServices.QSCollectorApiService

internal class SendCyclesCallable(private val database: QSDatabase,
                                 private val cycle: QSCycle,
                                 private val includingTraces: Boolean,
                                 private val gson: Gson,
                                 private val service: QSCollectorApiService,
                                 private val semaphore: Semaphore,
                                 private val result: IProgressResult<*>?) : Callable<Any?> {
    override fun call(): Any? {
        return SendCyclesToServerTask.Companion.cyclesCallable(database, cycle, includingTraces, gson, service, semaphore, result)
    }
}

/** The per-cycle upload of SendCyclesCallable: CycleSender's, with a result that may be null. */
internal class SendCyclesToServerTask {
    companion object {
        /**
         * The cast from IProgressResult<*> is not checked at runtime because of erasure, so the
         * type argument is not verified here. A null result stays null.
         */
        @Suppress("UNCHECKED_CAST")
        fun cyclesCallable(db: QSDatabase, cycle: QSCycle, includingTraces: Boolean, gson: Gson, service: QSCollectorApiService,
                           semaphore: Semaphore, result: IProgressResult<*>?): Any? =
            CycleSender(semaphore, db, includingTraces, gson, service, result as IProgressResult<Int>?)
                .processCycle(db, cycle, includingTraces, gson, service, semaphore, result)
    }
}
