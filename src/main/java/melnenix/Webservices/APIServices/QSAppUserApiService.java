package melnenix.Webservices.APIServices;

import melnenix.Webservices.ApiResponse.QSResponseBody;
import melnenix.Webservices.QSAppUser;
import retrofit2.Call;
import retrofit2.http.GET;

/** The app user signed in on this device (404 when nobody is). */
public interface QSAppUserApiService {

    @GET("appuser")
    Call<QSResponseBody<QSAppUser>> getAuthenticatedAppUser();
}
