package melnenix.Collector

import android.util.Log

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService

import melnenix.Database.room.QSDatabase
import melnenix.QOSI
import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.QSApiError

/**
 * Internal class to handle success and error when an incident ticket has been sent to collector:
 * deletes the local incident ticket and clears the current incident ticket ids
 * @property pool : ExecutorService?
 * @property db : QSDatabase : retrived from Room
 */
class IncidentTicketDeleteHandler(private var pool : ExecutorService?, private var db : QSDatabase) : IApiCompletionHandler<Int?> {
    override fun onSuccess(value: Int?) {
        // get() blocks until the row is deleted, so the ids below are cleared only afterwards.
        // currentIncidentTicketId must be non-null here. With a null pool nothing is deleted, but
        // the ids are still cleared.
        pool?.submit(Callable<Int?> {
            db.qsIncidentTicketDao().deleteQSIncidentTicketWithId(QOSI.getCurrentIncidentTicketId()!!) } )?.get()

        QOSI.removeCurrentIncidentTicketDistantId()
        QOSI.removeCurrentIncidentTicketId()
        QOSI.removeIdCycleLinkedWithIncidentTicketId()
        // The pool is shut down after one success, so it cannot be reused for later work.
        pool?.shutdown()
    }

    override fun onError(e: QSApiError, message: String, data: Any?) {
        Log.e(QSDataCollector.TAG, "onError :" + e + " , " + message)
    }
}
