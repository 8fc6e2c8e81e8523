/*
 * Handles the reply to the request that signs the portal user out. A good reply's token replaces
 * the stored one and QOSI's, the portal-connected flag is cleared, every scenario in the local
 * database is deactivated, and onSuccess(null) follows. Error bodies, missing data and transport
 * failures go to onError, missing data and failures with fixed user-facing messages. None of these
 * error paths changes stored state.
 */
package melnenix

import android.content.Context
import android.util.Log

import com.google.gson.JsonObject

import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.AccessToken
import melnenix.Webservices.ApiResponse.ApiErrorResponse
import melnenix.Webservices.ApiResponse.ApiResponse
import melnenix.Webservices.ApiResponse.GenericApiResponse
import melnenix.Webservices.Managers.QSScenarioManager
import melnenix.Webservices.QSApiError

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DisconnectFromPortalCallback( val completionHandler: IApiCompletionHandler<Any>, val appContext: Context) : Callback<GenericApiResponse?> {

    override fun onResponse(call: Call<GenericApiResponse?>, response: Response<GenericApiResponse?>) {
        if (response.body() is ApiErrorResponse) {
            val errorResponse: ApiErrorResponse = response.body() as ApiErrorResponse
            completionHandler.onError(errorResponse.error, errorResponse.message, null)
            return
        }
        val apiResponse = response.body() as? ApiResponse
        if (response.body() != null && (response.body() as ApiResponse).data != null) {
            val content = apiResponse!!.data as JsonObject?

            AccessToken.setToken(appContext, content!![QOSI.TOKEN_KEY].asString)
            QOSI.setAuthToken(appContext, AccessToken.getAccessToken(appContext));

            QOSI.setIsConnectedToPortal(false)

            // disable the scenarios :
            QSScenarioManager.newInstance().desactiveAllScenariosFromDatabase()

            completionHandler.onSuccess(null)
        } else {// response.body() == null
            // A reply without data is reported as an unregistered user, whatever the actual cause.
            completionHandler.onError(QSApiError.unknownError, "Sorry, this user seems to be unregistered, check credentials", null)
        }
    }

    override fun onFailure(call: Call<GenericApiResponse?>, t: Throwable) {
        Log.e(QOSI.TAG,"error while trying to disconnect Portal user :"+t.message)

        // Unlike the app sign-out, a failed request here keeps the stored token and the
        // portal-connected flag as they are.
        completionHandler.onError(QSApiError.unknownError, "Sorry, cannot reach server for logout\n maybe check your internet connexion ", null)

    }

}
