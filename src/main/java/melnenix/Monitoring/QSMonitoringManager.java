package melnenix.Monitoring;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import melnenix.Webservices.APIServices.IApiCompletionHandler;
import melnenix.Webservices.ApiResponse.ApiResponseDeserialiser;
import melnenix.Webservices.ApiResponse.GenericApiResponse;
import melnenix.Webservices.Managers.ManagerSupport;
import melnenix.Webservices.ServiceGenerator;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Results of a monitoring session uploaded to the back end, by the back end's session id: the logs
 * aggregated by position, and the statistics (network, cellular and data-use distributions per
 * week, call end causes, MOS scores).
 */
public class QSMonitoringManager {

    public interface Api {
        @GET("monitoringsession/{id}/logs")
        Call<GenericApiResponse> getMonitoringLogs(@Path("id") long distantSessionId);

        @GET("monitoringsession/{id}/stats")
        Call<GenericApiResponse> getMonitoringStats(@Path("id") long distantSessionId);
    }

    public static QSMonitoringManager newInstance() {
        return new QSMonitoringManager();
    }

    /** The session's located logs grouped by rounded position (404: unknown session, 403: another device's). */
    public void getMonitoringLogs(long distantSessionId, IApiCompletionHandler<? super List<QSMonitoringAggregatedLog>> handler) {
        ManagerSupport.<List<QSMonitoringAggregatedLog>>enqueue(api("monitoringsession/{" + distantSessionId + "}/logs").getMonitoringLogs(distantSessionId),
                data -> new GsonBuilder().create().fromJson((JsonElement) data,
                        new TypeToken<List<QSMonitoringAggregatedLog>>() {}.getType()), handler);
    }

    /** The session's statistics (dates ISO 8601). */
    public void getMonitoringStats(long distantSessionId, IApiCompletionHandler<? super QSMonitoringStatistics> handler) {
        ManagerSupport.<QSMonitoringStatistics>enqueue(api("monitoringsession/{" + distantSessionId + "}/stats").getMonitoringStats(distantSessionId),
                data -> new GsonBuilder().create().fromJson((JsonElement) data, QSMonitoringStatistics.class), handler);
    }

    private static Api api(String endpoint) {
        return ServiceGenerator.createService(Api.class, endpoint, ServiceGenerator.authenticator, ApiResponseDeserialiser.class);
    }
}
