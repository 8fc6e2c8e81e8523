/*
 * Lists the portal's teams; the envelope is mapped by plain Gson, so a refused call gives no body.
 */
package melnenix.Webservices.APIServices;

import java.util.List;

import melnenix.Webservices.ApiResponse.QSResponseBody;
import melnenix.Webservices.QSTeam;
import retrofit2.Call;
import retrofit2.http.GET;

/** The portal teams: content [{"id","name","connected"}]. */
public interface QSTeamApiService {

    @GET("account/teams")
    Call<QSResponseBody<List<QSTeam>>> getTeamList();
}
