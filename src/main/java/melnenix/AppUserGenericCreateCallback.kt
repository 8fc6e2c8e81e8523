/*
 * Handles the reply to a generic app-user creation request typed as GenericApiResponse. A failed
 * HTTP reply is read from its raw error body's "meta" object. A successful one is either an
 * ApiErrorResponse, reported as is, or an ApiResponse whose data object carries the token, which
 * is stored before onSuccess receives that data.
 */
package melnenix

import android.content.Context

import com.google.gson.JsonObject

import org.json.JSONObject

import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.AccessToken
import melnenix.Webservices.ApiResponse.ApiErrorResponse
import melnenix.Webservices.ApiResponse.ApiResponse
import melnenix.Webservices.ApiResponse.GenericApiResponse
import melnenix.Webservices.QSApiError

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AppUserGenericCreateCallback(val completionHandler: IApiCompletionHandler<Any>,val appContext: Context) : Callback<GenericApiResponse> {
    override fun onFailure(call: Call<GenericApiResponse>, t: Throwable) {
        completionHandler.onError(QSApiError.unknownError, t.message, null)
    }

    override fun onResponse(call: Call<GenericApiResponse>, response: Response<GenericApiResponse>) {


        if (!response.isSuccessful && response.errorBody()!=null ) {
            try{

                // The error body is expected as JSON with a "meta" object holding "code" and
                // "message"; unparsable text, a missing key or a non-object "meta" throws and
                // lands in the catch below.
                val jsonObject=JSONObject(response.errorBody()!!.string())
                val meta=jsonObject.get("meta") as JSONObject

                completionHandler.onError(QSApiError.fromErrorCode(meta.getInt("code")), meta.getString("message"),null)



            }catch (ex:Exception){
                completionHandler.onError(QSApiError.unknownError, "unknown error",null)
            }


        } else { // si on reçoit une error du serveur
            if (response.body() is ApiErrorResponse) {
                val errorResponse: ApiErrorResponse = response.body() as ApiErrorResponse
                completionHandler.onError(errorResponse.error, errorResponse.message, null)
                return
            }
            val apiResponse = response.body() as? ApiResponse
            // An unsuccessful reply that has no error body also reaches this branch, so its body
            // is checked here the same way as a successful one.
            if (response.body() != null && (response.body() as ApiResponse).data != null) {
                val user = apiResponse!!.data as JsonObject

                AccessToken.setToken(appContext, user.get(QOSI.TOKEN_KEY).asString)
                QOSI.setIsConnectedToApp(true)

                completionHandler.onSuccess(apiResponse.data!!)
            } else {// response.body() == null

                completionHandler.onError(QSApiError.unknownError, "error occured : `data` object is null", null)

            }
        }
    }
}
