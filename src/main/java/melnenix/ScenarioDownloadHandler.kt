/*
 * Bridges an API scenario download to a test ICompletionHandler. Scenarios from the API are passed
 * through unchanged, and any API error falls back to the active scenarios kept locally.
 */
package melnenix

import android.util.Log
import melnenix.Database.room.Entities.QSScenario
import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Model.Exceptions.QSTestError
import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.Managers.QSScenarioManager
import melnenix.Webservices.QSApiError

internal class ScenarioDownloadHandler(private val completionHandler: ICompletionHandler<ArrayList<QSScenario>>) :
    IApiCompletionHandler<ArrayList<QSScenario>> {

    override fun onSuccess(data: ArrayList<QSScenario>) {
        completionHandler.onSuccess(data)
    }

    override fun onError(error: QSApiError, message: String, data: Any?) {
        Log.d(QOSI.TAG, "onError   ===>" +error+ "   "+message+" => trying local database")
        // The API error and message are only logged. The caller gets either the local scenarios as
        // success, or notFound when local storage returns null.
        val scenariosFromLocalStorage = QSScenarioManager.newInstance().getActiveScenariosFromLocalStorage()
        if (scenariosFromLocalStorage == null){
            completionHandler.onError(QSTestError.notFound,"No scenario available", null)
        } else {
            // An empty local list is not null, so it is still delivered as success.
            completionHandler.onSuccess(scenariosFromLocalStorage)
        }
    }
}
