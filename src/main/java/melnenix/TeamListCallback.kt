package melnenix

import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.ApiResponse.QSResponseBody
import melnenix.Webservices.QSApiError
import melnenix.Webservices.QSTeam
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class TeamListCallback(private val apiCompletionHandler : IApiCompletionHandler<List<QSTeam>>) : Callback<QSResponseBody<List<QSTeam>>> {

    override fun onResponse(call: Call<QSResponseBody<List<QSTeam>>>, response: Response<QSResponseBody<List<QSTeam>>>) {
        if (response.code() == 200) {
            // The service is typed with the envelope of a team list, so Gson reads the teams
            // themselves; the content is an ArrayList.
            apiCompletionHandler.onSuccess((response.body()!! as QSResponseBody<*>).content as ArrayList<QSTeam>)
        } else {
            apiCompletionHandler.onError(QSApiError.fromErrorCode(response.code()), response.message(), null)
        }
    }

    override fun onFailure(call: Call<QSResponseBody<List<QSTeam>>>, t: Throwable) {
        apiCompletionHandler.onError(QSApiError.serverError, t.localizedMessage, null)
    }

}
