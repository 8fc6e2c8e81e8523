package melnenix.Webservices.APIServices;

import melnenix.Webservices.ApiResponse.GenericApiResponse;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/** Uploads of measurements; the JSON documents go as the raw request body. */
public interface QSCollectorApiService {

    /** Body {"cycle":{…}}; content the new cycle id. */
    @POST("cycle")
    Call<GenericApiResponse> sendCycles(@Body String json);

    /** Body {"session":{…,"logs":[…]}}; content {"sessionId"}. */
    @POST("monitoringsession")
    Call<GenericApiResponse> sendMonitoringSession(@Body String json);

    /** Body {"logs":[…]} for the back end's session id; content {"sessionId","received","total"}. */
    @POST("monitoringsession/{id}/logs")
    Call<GenericApiResponse> sendMonitoringLogs(@Path("id") long distantSessionId, @Body String json);

    /** A web test screenshot: file part (web_screenshot) and a "name" part. */
    @Multipart
    @POST("cycle/screenshots")
    Call<GenericApiResponse> sendScreenshots(@Part MultipartBody.Part file, @Part("name") RequestBody name);
}
