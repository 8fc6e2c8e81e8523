package melnenix

import android.util.Log

import org.json.JSONObject

import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.QSApiError

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The envelope text of a terms answer as JSON: the body, or the error body of a refused call;
 * null when it is not JSON.
 */
private fun termsEnvelope(response: Response<String>): JSONObject? =
    try {
        JSONObject(response.body() ?: response.errorBody()?.string() ?: "")
    } catch (e: Exception) {
        null
    }

/** meta.code of the envelope (re-parsed from its string form), or the HTTP status when there is none. */
private fun termsCode(envelope: JSONObject?, response: Response<String>): Int =
    envelope?.optJSONObject("meta")?.let { JSONObject(it.toString()).optInt("code", response.code()) } ?: response.code()

/**
 * Callback of QOSI.consent() (POST terms/consent): onSuccess(true) once the back end stored the
 * device's consent.
 */
class ConsentCallback(val completionHandler: IApiCompletionHandler<Boolean>) : Callback<String> {


        override fun onFailure(call: Call<String>, t: Throwable) {
            completionHandler.onError(QSApiError.serverError, t.localizedMessage, null)

        }

        override fun onResponse(call: Call<String>, response: Response<String>) {

            Log.d("Terms","response "+response.body())
            // The outcome comes from "code" in the body's "meta" object, not from the HTTP status;
            // a body that is not such JSON is reported with the HTTP status.
            val codeResponse = termsCode(termsEnvelope(response), response)

            if (codeResponse==200){
                completionHandler.onSuccess(true)
            }else{
                // A non-200 meta code is reported with that code and the HTTP message.
                completionHandler.onError(QSApiError.fromErrorCode(codeResponse), response.message(), null)
            }


        }
}

/**
 * Callback of QOSI.isConsented() (GET terms/consented): onSuccess(consented), where consented is
 * the envelope's "content" (true once the device consented).
 */
internal class IsConsentedCallback(private val apiCompletionHandler : IApiCompletionHandler<Boolean>) : Callback<String> {

    override fun onResponse(call: Call<String>, response: Response<String>) {
        Log.d("Terms", "response " + response.body())
        val jsonObject = termsEnvelope(response)
        // Success is decided by the "code" inside the JSON "meta" object, not by the HTTP status.
        val code = termsCode(jsonObject, response)
        // only a content of true counts as consented
        val consented = jsonObject?.optBoolean("content", false) ?: false
        if (code == 200) {
            apiCompletionHandler.onSuccess(consented)
        } else {
            apiCompletionHandler.onError(QSApiError.fromErrorCode(code), response.message(), null)
        }
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        apiCompletionHandler.onError(QSApiError.serverError, t.localizedMessage, null)
    }

}
