package melnenix

import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.ApiResponse.QSResponseBody
import melnenix.Webservices.QSApiError
import melnenix.Webservices.QSTeam
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class TeamListCallback(private val apiCompletionHandler : IApiCompletionHandler<List<QSTeam>>) : Callback<Any> {

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        if (response.code() == 200) {
            // The call is typed Any, so the body is cast to the response envelope here. Its
            // content is cast to ArrayList, and element types are not checked at this point.
            apiCompletionHandler.onSuccess((response.body()!! as QSResponseBody<*>).content as ArrayList<QSTeam>)
        } else {
            apiCompletionHandler.onError(QSApiError.fromErrorCode(response.code()), response.message(), null)
        }
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        apiCompletionHandler.onError(QSApiError.serverError, t.localizedMessage, null)
    }

}
