/*
 * Reports the outcome of a Retrofit request for a QSAppUser envelope to an IApiCompletionHandler,
 * either as the user content or as a QSApiError with a message.
 */
package melnenix

import org.json.JSONObject
import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.ApiResponse.QSResponseBody
import melnenix.Webservices.QSApiError
import melnenix.Webservices.QSAppUser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class AuthenticatedAppUserCallback(private val iCompletionHandler : IApiCompletionHandler<Any?>) : Callback<QSResponseBody<QSAppUser>> {

    override fun onResponse(
        call: Call<QSResponseBody<QSAppUser>?>,
        response: Response<QSResponseBody<QSAppUser>?>
    ) {
        // The error branch needs both an unsuccessful status and an error body; an unsuccessful
        // reply without an error body falls through to the else branch.
        if (!response.isSuccessful && response.errorBody() != null) {
            try {
                // The error body is read as JSON with a meta object holding an integer code and a
                // message; a parse failure, a missing key or a non-object meta is caught below as
                // unknownError.
                val jObjError = JSONObject(response.errorBody()!!.string())
                val jsonObjectMeta = jObjError["meta"] as JSONObject
                iCompletionHandler.onError(QSApiError.fromErrorCode(jsonObjectMeta.getInt("code")), jsonObjectMeta.getString("message"), null)
            } catch (e: Exception) {
                iCompletionHandler.onError(QSApiError.unknownError, "unknown error", null)
            }
        } else {
            val content = response.body()!!.content
            // A successful envelope with null content becomes notFound rather than being passed
            // on.
            if (content == null){
                iCompletionHandler.onError(QSApiError.notFound, "missing user data", null)
                return
            }
            iCompletionHandler.onSuccess(content)
        }
    }

    override fun onFailure(call: Call<QSResponseBody<QSAppUser>?>, t: Throwable) {
        // The throwable's message may be null.
        iCompletionHandler.onError(QSApiError.unknownError, t.message, null)
    }

}
