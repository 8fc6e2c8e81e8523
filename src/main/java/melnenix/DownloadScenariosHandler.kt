/*
 * Passes a downloaded scenario list straight through to the test-side handler. When the download
 * fails, it falls back to the active scenarios kept in local storage, so the caller can get a list
 * from either source.
 */
package melnenix

import android.util.Log

import melnenix.Database.room.Entities.QSScenario
import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Model.Exceptions.QSTestError
import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.Managers.QSScenarioManager
import melnenix.Webservices.QSApiError

class DownloadScenariosHandler(val completionHandler: ICompletionHandler<ArrayList<QSScenario>>) : IApiCompletionHandler<ArrayList<QSScenario>> {
    override fun onSuccess(data: ArrayList<QSScenario>) {
        completionHandler.onSuccess(data)
    }

    override fun onError(e: QSApiError, message: String, data: Any?) {
        // trying local database :
        Log.e(QOSI.TAG,"onError   ===>" +e+"   "+message+" => trying local database")
        // The API error is only logged. The handler sees notFound only when local storage returns
        // null, and an empty list still counts as success.
        var list:ArrayList<QSScenario> ?= QSScenarioManager.newInstance().activeScenariosFromLocalStorage
        if (list == null)
            completionHandler.onError(QSTestError.notFound,"No scenario available",null)
        else
            completionHandler.onSuccess(list)



    }
}
