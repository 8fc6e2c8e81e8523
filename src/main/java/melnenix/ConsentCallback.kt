/*
 * Two Retrofit callbacks for the consent endpoints, both reading a raw JSON string whose "meta"
 * object carries a "code". ConsentCallback reports true once that code is 200, and
 * IsConsentedCallback reports the "content" flag under the same rule. A null body or a transport
 * failure goes to onError.
 */
package melnenix

import android.util.Log

import org.json.JSONObject

import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.QSApiError

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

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
            if (response.body() == null) { completionHandler.onError(QSApiError.fromErrorCode(response.code()), response.message(), null); return }
            // "meta" is reparsed from its string form and "code" is cast to Int; a non-JSON body
            // or a missing key throws out of this callback instead of reaching onError.
            val codeResponse=JSONObject(JSONObject(response.body()).get("meta").toString()).get("code") as Int

            // The code inside the body decides success, not the HTTP status; a 200 reply whose
            // meta code is 500 still goes to onError.
            if (codeResponse==200){
                completionHandler.onSuccess(true)
            }else{
                completionHandler.onError(QSApiError.fromErrorCode(response.code()), response.message(), null)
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
        if (response.body() == null) { apiCompletionHandler.onError(QSApiError.fromErrorCode(response.code()), response.message(), null); return }
        val jsonObject = JSONObject(response.body())
        val code = JSONObject(jsonObject.get("meta").toString()).get("code") as Int
        // only a content of true counts as consented
        val consented = jsonObject.optBoolean("content", false)
        // The consent value is reported only when the body's meta code is 200, whatever the HTTP
        // status.
        if (code == 200) {
            apiCompletionHandler.onSuccess(consented)
        } else {
            apiCompletionHandler.onError(QSApiError.fromErrorCode(response.code()), response.message(), null)
        }
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        apiCompletionHandler.onError(QSApiError.serverError, t.localizedMessage, null)
    }

}
