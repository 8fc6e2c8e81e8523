package melnenix.Webservices.APIServices;

import melnenix.Webservices.ApiResponse.GenericApiResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/** Incident tickets; the JSON documents go as the raw request body, the content is the ticket id. */
public interface QSIncidentTicketApiService {

    /** Body {"ticket":{…}}. */
    @POST("incident")
    Call<GenericApiResponse> sendTicket(@Body String json);

    /** Body {"ticket":{…}} merged into the ticket of this back-end id (404 when unknown). */
    @PUT("incident/{id}")
    Call<GenericApiResponse> updateTicket(@Path("id") long objectId, @Body String json);
}
