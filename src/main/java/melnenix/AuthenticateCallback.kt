/*
 * Handles the reply to the device authentication request and, on success, starts the rest of the
 * sign-in chain. A good reply stores the token, the OS version and the app-connected flag in QOSI.
 * It then builds a fresh default QSTestConfiguration carrying the server's choice policy and asks
 * QOSI for an IP geolocation. AuthenticateGeolocHandler takes over from there, so on that path the
 * completion handler is not called here. Error bodies and a missing data object go straight to
 * onError.
 */
package melnenix

import android.content.Context
import android.util.Log

import com.google.gson.JsonObject

import melnenix.SystemMetrics.Job.QSDeviceData
import melnenix.TestModule.Model.Exceptions.QSGenericException
import melnenix.TestModule.Model.QSServerChoicePolicy
import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.AccessToken
import melnenix.Webservices.ApiResponse.ApiErrorResponse
import melnenix.Webservices.ApiResponse.ApiResponse
import melnenix.Webservices.ApiResponse.GenericApiResponse
import melnenix.Webservices.QSApiError
import melnenix.Webservices.QSTestConfiguration

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AuthenticateCallback(val completionHandler: IApiCompletionHandler<String>,
                           val appContext: Context,
                           val deviceData: QSDeviceData) : Callback<GenericApiResponse> {
    override fun onFailure(call: Call<GenericApiResponse>, t: Throwable) {
        // A transport failure still counts as success when a token is already stored, so the
        // caller can go on with that earlier token; the failure is reported only when none is
        // stored.
        if(AccessToken.getAccessToken(appContext) == null){
            completionHandler.onError(QSApiError.unknownError, t.message, null)
        }else{
            completionHandler.onSuccess(AccessToken.getAccessToken(appContext)!!)
        }
    }

    override fun onResponse(call: Call<GenericApiResponse>, response: Response<GenericApiResponse>) {
        if (response.body() is ApiErrorResponse) {
            val errorResponse = response.body() as ApiErrorResponse
            completionHandler.onError(errorResponse.error, errorResponse.message, null)
            return
        }
        val apiResponse = response.body() as? ApiResponse
        if (response.body() != null && (response.body() as ApiResponse).data != null) {
            val content: JsonObject = apiResponse!!.data as JsonObject
            AccessToken.setToken(appContext, content.get(QOSI.TOKEN_KEY).asString)

            QOSI.setOsVersion(deviceData.buildOSVERSION)
            QOSI.setAuthToken(appContext, content.get(QOSI.TOKEN_KEY).asString);

            // The app-connected flag is taken from the reply, while the token is always stored on
            // this path.
            QOSI.setIsConnectedToApp(content.get(QOSI.IS_APP_AUTHENTICATED_KEY).asBoolean)

            //set default test configuration, with the server choice policy sent by the server
            try {
                QOSI.configuration = QSTestConfiguration(QOSI.applicationContext)
                QOSI.configuration?.testUpdateRate=QOSI.DEFAULT_TEST_UPDATE_RATE
                QOSI.configuration?.traceRate=QOSI.DEFAULT_TRACE_RATE
                QOSI.configuration?.youtubeDefaultQuality=QOSI.DEFAULT_YOUTUBE_QUALITY
                // A missing policy key falls back to QSServerChoicePolicy.none. The catch below
                // takes only QSGenericException, so any other exception from building the
                // configuration propagates.
                if (content.get(QOSI.SERVER_CHOICE_POLICY) != null) {
                    QOSI.configuration?.serverChoicePolicy = QSServerChoicePolicy.enumFromString(content.get(QOSI.SERVER_CHOICE_POLICY).asString)
                } else {
                    QOSI.configuration?.serverChoicePolicy = QSServerChoicePolicy.none
                }
            } catch (e: QSGenericException) {
                e.printStackTrace()
            }


            Log.d(QOSI.TAG, "got token");

            QOSI.requestIpGeoloc(AuthenticateGeolocHandler(completionHandler, appContext));
        } else {// response.body() == null

            completionHandler.onError(QSApiError.unknownError, "error occured : `data` object is null", null)

        }
    }
}
