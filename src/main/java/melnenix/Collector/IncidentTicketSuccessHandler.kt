package melnenix.Collector

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService

import melnenix.Database.room.QSDatabase
import melnenix.QOSI
import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.QSApiError

/**
 * Internal class to handle success and error when an incident ticket has been sent to collector:
 * deletes the local incident ticket and clears the current incident ticket ids
 */
internal class IncidentTicketSuccessHandler(private var pool : ExecutorService?, private var db : QSDatabase) : IApiCompletionHandler<Any?> {
    override fun onSuccess(data: Any?) {
        // The payload must be a Number. Null or another type throws here. A value like 42.0
        // becomes 42.
        onSuccess((data as Number).toInt())
    }

    override fun onError(e: QSApiError, message: String, data: Any?) {
        // errors are ignored
    }


    fun onSuccess(data: Int) {
        // A blocking delete, as in IncidentTicketDeleteHandler, but this handler leaves the pool
        // running.
        pool?.submit(Callable<Int?> {
            db.qsIncidentTicketDao().deleteQSIncidentTicketWithId(QOSI.getCurrentIncidentTicketId()!!) } )?.get()


        QOSI.removeCurrentIncidentTicketDistantId()
        QOSI.removeCurrentIncidentTicketId()
        QOSI.removeIdCycleLinkedWithIncidentTicketId()
    }
}
