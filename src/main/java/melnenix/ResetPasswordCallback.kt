/*
 * Reports the result of a password reset request to an IApiCompletionHandler, with no payload on
 * success. A body with data means success, and an ApiErrorResponse carries its own error and
 * message. A body without data is an unknownError, and a transport failure is a serverError.
 */
package melnenix

import android.util.Log
import melnenix.TestModule.Model.Exceptions.QSApiException
import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.ApiResponse.ApiErrorResponse
import melnenix.Webservices.ApiResponse.ApiResponse
import melnenix.Webservices.ApiResponse.GenericApiResponse
import melnenix.Webservices.QSApiError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ResetPasswordCallback(private val iCompletionHandler: IApiCompletionHandler<*>) :
    Callback<GenericApiResponse?> {

    override fun onResponse(
        call: Call<GenericApiResponse?>,
        response: Response<GenericApiResponse?>
    ) {
        // A null body also passes this check and then fails the data test below, which gives the
        // unknownError.
        if (response.body() !is ApiErrorResponse){
            val r = response.body() as ApiResponse?
            if (response.body() != null && (response.body() as ApiResponse).getData() != null) {
                // Only the presence of data is checked; its contents are not read.
                Log.d(QOSI.TAG, "successfully reset password")
                iCompletionHandler.onSuccess(
                    null
                )
            } else {
                iCompletionHandler.onError(
                    QSApiError.unknownError,
                    "error occured : `data` object is null",
                    null
                )
            }
        } else {
            val errorResponse = response.body() as ApiErrorResponse
            iCompletionHandler.onError(errorResponse.getError(), errorResponse.getMessage(), null)
        }
    }

    override fun onFailure(call: Call<GenericApiResponse?>, t: Throwable) {
        Log.e(QOSI.TAG, "error while trying to reset password :" + t.message)
        // On transport failure the error is logged, printed as a QSApiException stack trace
        // and passed to iCompletionHandler as a server error.
        try {
            throw QSApiException(QSApiError.serverError, t.message)
        } catch (throwable: QSApiException) {
            throwable.printStackTrace()
            // A null throwable message is sent as an empty string.
            iCompletionHandler.onError(QSApiError.serverError, t.message ?: "", null)
        }
    }
}
