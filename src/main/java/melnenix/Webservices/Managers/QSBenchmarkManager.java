package melnenix.Webservices.Managers;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import melnenix.Benchmark.QSBenchmarkLevel;
import melnenix.Benchmark.QSBenchmarkPerformance;
import melnenix.Benchmark.QSBenchmarkRelativePerfScore;
import melnenix.Benchmark.RequestScope;
import melnenix.Database.room.Entities.QSCycle;
import melnenix.Database.room.Entities.QSTest;
import melnenix.Webservices.APIServices.IApiCompletionHandler;
import melnenix.Webservices.ApiResponse.ApiResponseDeserialiser;
import melnenix.Webservices.ApiResponse.GenericApiResponse;
import melnenix.Webservices.ServiceGenerator;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * How a cycle compares with the others the back end holds: levels (percentiles), mean
 * performances per action and the cycle's relative performance, over the cycles of the same
 * country (or region) and scenario. The scope is taken from the cycle: its country code and state
 * (first test's location, else the SIM's country; none: the back end's geolocation of the caller)
 * and its scenario.
 */
public class QSBenchmarkManager {

    /** Null query values are left out. */
    public interface Api {
        @GET("benchmark/levels")
        Call<GenericApiResponse> getLevels(@Query("scope") String scope, @Query("country") String country,
                                           @Query("region") String region, @Query("scenario_id") Long scenarioId);

        @GET("benchmark/performances")
        Call<GenericApiResponse> getPerformances(@Query("scope") String scope, @Query("country") String country,
                                                 @Query("region") String region, @Query("scenario_id") Long scenarioId);

        @GET("benchmark/relative")
        Call<GenericApiResponse> getRelativePerformances(@Query("scope") String scope, @Query("country") String country,
                                                         @Query("region") String region, @Query("scenario_id") Long scenarioId,
                                                         @Query("dl") Long dlKbps, @Query("ul") Long ulKbps,
                                                         @Query("latency") Long latencyMs, @Query("web") Long webMs,
                                                         @Query("streaming") Long streamingMs, @Query("score") Long score);
    }

    public static QSBenchmarkManager newInstance() {
        return new QSBenchmarkManager();
    }

    /** The levels of the cycle's scope ({@code ArrayList<QSBenchmarkLevel>}, lowest first). */
    public void getLevels(QSCycle cycle, RequestScope scope, IApiCompletionHandler<? super ArrayList<QSBenchmarkLevel>> handler) {
        ManagerSupport.<ArrayList<QSBenchmarkLevel>>enqueue(api().getLevels(scope.getStringValue(), country(cycle), region(cycle), cycle.getScenarioId()),
                data -> list((JsonElement) data, new TypeToken<ArrayList<QSBenchmarkLevel>>() {}), handler);
    }

    /** The mean value per action type over the cycle's country ({@code ArrayList<QSBenchmarkPerformance>}). */
    public void getPerformances(QSCycle cycle, IApiCompletionHandler<? super ArrayList<QSBenchmarkPerformance>> handler) {
        ManagerSupport.<ArrayList<QSBenchmarkPerformance>>enqueue(api().getPerformances(RequestScope.country.getStringValue(), country(cycle), region(cycle), cycle.getScenarioId()),
                data -> list((JsonElement) data, new TypeToken<ArrayList<QSBenchmarkPerformance>>() {}), handler);
    }

    /** How the given values (each may be null) compare with the means of the cycle's country. */
    public void getRelativePerformances(QSCycle cycle, Long dlKbps, Long ulKbps, Long latencyMs, Long webMs, Long streamingMs,
                                        Long score, IApiCompletionHandler<? super QSBenchmarkRelativePerfScore> handler) {
        ManagerSupport.<QSBenchmarkRelativePerfScore>enqueue(api().getRelativePerformances(RequestScope.country.getStringValue(), country(cycle), region(cycle),
                        cycle.getScenarioId(), dlKbps, ulKbps, latencyMs, webMs, streamingMs, score),
                data -> ManagerSupport.GSON.fromJson((JsonElement) data, QSBenchmarkRelativePerfScore.class), handler);
    }

    private static Api api() {
        return ServiceGenerator.createService(Api.class, "benchmark", ServiceGenerator.authenticator, ApiResponseDeserialiser.class);
    }

    private static <T> T list(JsonElement data, TypeToken<T> type) {
        return ManagerSupport.GSON.fromJson(data, type.getType());
    }

    private static QSTest firstTest(QSCycle cycle) {
        List<QSTest> tests = cycle.getTests();
        return tests == null || tests.isEmpty() ? null : tests.get(0);
    }

    private static String country(QSCycle cycle) {
        QSTest test = firstTest(cycle);
        String code = test != null && test.getLocationCountryCode() != null ? test.getLocationCountryCode() : cycle.getSimIsoCountryCode();
        return code == null || code.isEmpty() ? null : code.toUpperCase(java.util.Locale.ROOT);
    }

    private static String region(QSCycle cycle) {
        QSTest test = firstTest(cycle);
        return test == null ? null : test.getLocationState();
    }
}
