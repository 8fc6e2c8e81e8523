/*
 * Passes the score content of a Retrofit reply to an IApiCompletionHandler, mapping other statuses
 * and transport failures to QSApiError values.
 */
package melnenix

import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.ApiResponse.QSResponseBody
import melnenix.Webservices.QSApiError
import melnenix.Webservices.QSScoreApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ScoreCallback(private val apiCompletionHandler: IApiCompletionHandler<QSScoreApi>) :
    Callback<QSResponseBody<QSScoreApi>> {

    override fun onResponse(
        call: Call<QSResponseBody<QSScoreApi>?>,
        response: Response<QSResponseBody<QSScoreApi>?>
    ) {
        // Only status 200 counts as success. Other 2xx codes such as 201 go to fromErrorCode
        // together with the HTTP reason phrase.
        if (response.code() == 200) {
            apiCompletionHandler.onSuccess(response.body()!!.content as QSScoreApi)
        } else {
            apiCompletionHandler.onError(QSApiError.fromErrorCode(response.code()), response.message(), null)
        }
    }

    override fun onFailure(call: Call<QSResponseBody<QSScoreApi>?>, t: Throwable) {
        // Transport failures are reported as serverError with the throwable's localized message.
        apiCompletionHandler.onError(QSApiError.serverError, t.localizedMessage, null)
    }
}
