/*
 * Wraps the data object of an IP geolocation reply in a QSIPGeoloc and hands it to an
 * ICompletionHandler; a reply without data and a transport failure are both reported as
 * QSTestError.unknownError.
 */
package melnenix

import com.google.gson.JsonObject
import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Model.Exceptions.QSTestError
import melnenix.TestModule.Model.QSIPGeoloc
import melnenix.Webservices.ApiResponse.ApiResponse
import melnenix.Webservices.ApiResponse.GenericApiResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class IpGeolocCallback(private val completionHandler : ICompletionHandler<QSIPGeoloc>) : Callback<GenericApiResponse> {

    override fun onResponse(
        call: Call<GenericApiResponse?>,
        response: Response<GenericApiResponse?>
    ) {
        // The cast accepts a null body, which then leads to the error branch.
        val body = response.body() as ApiResponse?
        if (body != null && body.getData() != null) {
            // The data is cast to a Gson JsonObject, from which QSIPGeoloc builds itself.
            val geoloc = QSIPGeoloc(((body.getData()) as JsonObject))
            completionHandler.onSuccess(geoloc)
        } else {
            completionHandler.onError(QSTestError.unknownError, "request Ip geoloc response is null", null)
        }
    }

    override fun onFailure(call: Call<GenericApiResponse?>, t: Throwable) {
        completionHandler.onError(QSTestError.unknownError, t.message, null)
    }

}
