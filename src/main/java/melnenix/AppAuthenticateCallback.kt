/*
 * Handles the reply to an app-user authentication request. A 200 reply with a body stores the
 * returned user's token in AccessToken and in QOSI, marks QOSI as connected to the app, then hands
 * the user to the completion handler. Any other status, an empty body or a transport failure ends
 * in onError instead.
 */
package melnenix

import android.content.Context

import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.AccessToken
import melnenix.Webservices.ApiResponse.QSResponseBody
import melnenix.Webservices.QSApiError
import melnenix.Webservices.QSAppUserWithToken

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AppAuthenticateCallback(val appContext:Context,
                              val completionHandler: IApiCompletionHandler<Any>) :
    Callback<QSResponseBody<QSAppUserWithToken>> {
    override fun onFailure(call: Call<QSResponseBody<QSAppUserWithToken>>, t: Throwable) {
        completionHandler.onError(QSApiError.unknownError, t.message, null)
    }

    override fun onResponse(call: Call<QSResponseBody<QSAppUserWithToken>>, response: Response<QSResponseBody<QSAppUserWithToken>>) {
        // Only exactly 200 counts as success; a 201 reply, for example, goes to onError with the
        // error mapped from 201.
        if (response.code() != 200) {

            completionHandler.onError(QSApiError.fromErrorCode(response.code()), response.message(), null)
        } else {



            if (response.body() != null) {
                 val user: QSAppUserWithToken = response.body()!!.content
                 AccessToken.setToken(appContext, user.token)
                QOSI.setIsConnectedToApp(true)
                QOSI.setAuthToken(appContext, user.token)

                 completionHandler.onSuccess(user)


            }// response.body() == null
            else {
                completionHandler.onError(QSApiError.fromErrorCode(response.code()), response.message(), null)
            }
        }
    }

}
