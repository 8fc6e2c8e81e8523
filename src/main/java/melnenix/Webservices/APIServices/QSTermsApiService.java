package melnenix.Webservices.APIServices;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;

/** Terms consent of the device; the answers are the raw envelope text (content true/false). */
public interface QSTermsApiService {

    @GET("terms/consented")
    Call<String> isConsented();

    @POST("terms/consent")
    Call<String> consent();
}
