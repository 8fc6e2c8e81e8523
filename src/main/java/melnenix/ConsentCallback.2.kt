package melnenix

import android.util.Log
import org.json.JSONObject
import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.QSApiError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ConsentCallback(private val apiCompletionHandler : IApiCompletionHandler<Boolean>) : Callback<String> {

    override fun onResponse(call: Call<String>, response: Response<String>) {
        Log.d("Terms", "response " + response.body())
        // The body must be JSON text, or JSONObject throws here.
        val jsonObject = JSONObject(response.body())
        // Success is decided by the "code" inside the JSON "meta" object, not by the HTTP status.
        // Meta is re-parsed from its string form.
        val code = JSONObject(jsonObject.get("meta").toString()).get("code") as Int
        // only a content of true counts as consented
        val consented = jsonObject.optBoolean("content", false)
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
