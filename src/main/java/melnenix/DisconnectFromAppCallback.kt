/*
 * Handles the reply to the request that signs the app user out. A good reply's data object carries
 * a fresh token, which replaces the stored one and QOSI's auth token. The app-connected flag is
 * then cleared and onSuccess(null) runs. A transport failure removes the stored token and reports
 * a server error, while an error body or missing data goes to onError with nothing stored or
 * cleared.
 */
package melnenix

import android.content.Context
import android.util.Log

import com.google.gson.JsonObject

import melnenix.TestModule.Model.Exceptions.QSApiException
import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.AccessToken
import melnenix.Webservices.ApiResponse.ApiErrorResponse
import melnenix.Webservices.ApiResponse.ApiResponse
import melnenix.Webservices.ApiResponse.GenericApiResponse
import melnenix.Webservices.QSApiError

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DisconnectFromAppCallback(private val completionHandler: IApiCompletionHandler<Any?>,
                                val appContext: Context) : Callback<GenericApiResponse?> {
    override fun onFailure(call: Call<GenericApiResponse?>, t: Throwable) {
        Log.e(QOSI.TAG,"error while trying to disconnect App user :"+t.message)

        // it s just a disconnection.
        AccessToken.removeToken(appContext)

        // the error is printed and reported to the completion handler
        try {
            throw QSApiException(QSApiError.serverError, t.message)
        } catch (e: QSApiException) {
            e.printStackTrace()
            completionHandler.onError(QSApiError.serverError, t.message ?: "", null)
        }
    }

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
            // QOSI's token is read back from AccessToken right after the write, so both hold the
            // token just returned.
            QOSI.setAuthToken(appContext, AccessToken.getAccessToken(appContext));

            // The flag is cleared only after the new token is stored, so a reply without a token
            // field throws before the flag changes.
            QOSI.setIsConnectedToApp(false)

            completionHandler.onSuccess(null)
        } else {// response.body() == null
            completionHandler.onError(QSApiError.unknownError, "error occured : `data` object is null", null)
        }
    }
}
