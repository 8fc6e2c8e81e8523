package melnenix

import android.util.Log

import org.json.JSONObject

import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.QSApiError

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConsentCallback(val completionHandler: IApiCompletionHandler<Boolean>) : Callback<String> {


        override fun onFailure(call: Call<String>, t: Throwable) {
            completionHandler.onError(QSApiError.serverError, t.localizedMessage, null)

        }

        override fun onResponse(call: Call<String>, response: Response<String>) {

            Log.d("Terms","response "+response.body())
            // The outcome comes from "code" in the body's "meta" object, not from the HTTP status;
            // a body that is not such JSON throws here.
            val codeResponse=JSONObject(JSONObject(response.body()).get("meta").toString()).get("code") as Int

            if (codeResponse==200){
                completionHandler.onSuccess(true)
            }else{
                // A non-200 meta code is reported with the HTTP status and message.
                completionHandler.onError(QSApiError.fromErrorCode(response.code()), response.message(), null)
            }


        }
}
