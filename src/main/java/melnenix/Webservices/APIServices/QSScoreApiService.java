package melnenix.Webservices.APIServices;

import melnenix.Webservices.ApiResponse.QSResponseBody;
import melnenix.Webservices.QSScoreApi;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/** The back end's score of an uploaded cycle, by the id POST cycle answered (404: unknown cycle or no score). */
public interface QSScoreApiService {

    @GET("cycle/{id}/score")
    Call<QSResponseBody<QSScoreApi>> getScore(@Path("id") String idCycle);
}
