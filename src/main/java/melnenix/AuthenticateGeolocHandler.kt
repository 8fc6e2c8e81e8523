/*
 * Continues authentication after the IP geolocation lookup. A non-empty country code is stored in
 * QOSI.currentCountry. Whether the lookup succeeds or fails, QOSI.processServerRequest then runs
 * with the same completion handler, so a geolocation error never stops the sign-in.
 */
package melnenix

import android.content.Context

import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Model.Exceptions.QSTestError
import melnenix.TestModule.Model.QSIPGeoloc
import melnenix.Webservices.APIServices.IApiCompletionHandler

class AuthenticateGeolocHandler(val completionHandler: IApiCompletionHandler<String>, val appContext: Context) : ICompletionHandler<QSIPGeoloc>{
    override fun onSuccess(data: QSIPGeoloc) {

        if (data.getCountryCode()!=null && !data.getCountryCode()!!.isEmpty()){
            QOSI.currentCountry=data.getCountryCode()!!
        }

        QOSI.processServerRequest(completionHandler,appContext)
    }

    override fun onError(e: QSTestError, message: String, data: Any?) {
        QOSI.processServerRequest(completionHandler,appContext)
    }
}
