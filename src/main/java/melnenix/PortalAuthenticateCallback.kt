/*
 * Handles the reply to a portal login. On success it stores the returned token through
 * AccessToken, saves the team name and secret as preferences, marks QOSI as connected and calls
 * onSuccess with null. An ApiErrorResponse body is passed on with its own error and message. A
 * reply without data becomes an unregistered-user unknownError, and a transport failure becomes
 * unknownError.
 */
package melnenix

import android.content.Context
import com.google.gson.JsonObject
import melnenix.Utils.MyUtils
import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.AccessToken
import melnenix.Webservices.ApiResponse.ApiErrorResponse
import melnenix.Webservices.ApiResponse.ApiResponse
import melnenix.Webservices.ApiResponse.GenericApiResponse
import melnenix.Webservices.QSApiError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class PortalAuthenticateCallback(private val iCompletionHandler: IApiCompletionHandler<Any?>,
                                          private val appContext: Context,
                                          private val teamName: String,
                                          private val teamSecret: String) : Callback<GenericApiResponse?> {

    override fun onResponse(
        call: Call<GenericApiResponse?>,
        response: Response<GenericApiResponse?>
    ) {
        // The body's runtime type tells success from error. A null body is not an
        // ApiErrorResponse, so it enters this branch and then fails the data check.
        if (response.body() !is ApiErrorResponse){
            val r = response.body() as ApiResponse?
            if (response.body() != null && (response.body() as ApiResponse).getData() != null) {
                // The data object must hold a string under QOSI.TOKEN_KEY. The token is stored
                // with appContext, while the preferences below are saved with
                // QOSI.applicationContext.
                AccessToken.setToken(appContext,
                    ((r!!.getData()) as JsonObject).get(QOSI.TOKEN_KEY).getAsString()
                )
                MyUtils.savePreference(
                    QOSI.applicationContext,
                    "fr.qosi.team_name",
                    teamName
                )
                MyUtils.savePreference(
                    QOSI.applicationContext,
                    "fr.qosi.team_secret",
                    teamSecret
                )
                // The connected flag is set only after the token and credentials are saved, and
                // before the handler hears of success.
                QOSI.setIsConnectedToPortal(true)
                iCompletionHandler.onSuccess(
                    null
                )
            } else {
                iCompletionHandler.onError(
                    QSApiError.unknownError,
                    "error : this user seems to be unregistered, please check your credentials",
                    null
                )
            }
        } else {
            val errorResponse = response.body() as ApiErrorResponse
            iCompletionHandler.onError(errorResponse.getError(), errorResponse.getMessage(), null)
        }
    }

    override fun onFailure(call: Call<GenericApiResponse?>, t: Throwable) {
        iCompletionHandler.onError(QSApiError.unknownError, t.message, null)
    }

}
