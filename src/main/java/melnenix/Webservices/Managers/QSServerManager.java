package melnenix.Webservices.Managers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import melnenix.Database.room.Entities.QSServer;
import melnenix.Database.room.QSDatabase;
import melnenix.Webservices.APIServices.IApiCompletionHandler;
import melnenix.Webservices.ApiResponse.ApiResponseDeserialiser;
import melnenix.Webservices.ApiResponse.GenericApiResponse;
import melnenix.Webservices.ServiceGenerator;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The speed-test servers: downloads the back end's list for a country (GET servers), stores it in
 * place of the stored one, and reads the stored servers.
 */
public class QSServerManager {

    /** GET servers?country=XX: [{"id","name","url","video","country","latitude","longitude"}]. */
    public interface Api {
        @GET("servers")
        Call<GenericApiResponse> getServers(@Query("country") String country);
    }

    public static QSServerManager newInstance() {
        return new QSServerManager();
    }

    /**
     * Downloads the servers of {@code country} (null: the back end's geolocation of the caller),
     * stores them in place of the stored list, and gives them to the handler (an
     * {@code ArrayList<QSServer>}, in the back end's order).
     */
    public void getAvailableServers(String country, IApiCompletionHandler<? super ArrayList<QSServer>> handler) {
        Api api = ServiceGenerator.createService(Api.class, "servers", ServiceGenerator.authenticator, ApiResponseDeserialiser.class);
        ManagerSupport.<ArrayList<QSServer>>enqueue(api.getServers(country), data -> {
            ArrayList<QSServer> servers = new ArrayList<>();
            for (JsonElement e : (JsonArray) data) servers.add(parse(e.getAsJsonObject()));
            ManagerSupport.onDatabase(() -> {
                QSDatabase db = ManagerSupport.database();
                db.runInTransaction(() -> {
                    db.qsServerDao().deleteAllServers();
                    db.qsServerDao().insertOrReplace(servers);
                });
                return null;
            });
            return servers;
        }, handler);
    }

    /** The stored servers, in id order (empty when none). */
    public List<QSServer> getServersFromLocalStorage() {
        return ManagerSupport.onDatabase(() -> ManagerSupport.database().qsServerDao().getAllServers());
    }

    /** The stored server of this back-end id, or null. */
    public QSServer getServerFromLocalStorage(long id) {
        return ManagerSupport.onDatabase(() -> ManagerSupport.database().qsServerDao().getServerById(id));
    }

    static QSServer parse(JsonObject json) throws MalformedURLException {
        QSServer server = new QSServer();
        server.setId(json.get("id").getAsLong());
        server.setName(string(json, "name"));
        String url = string(json, "url");
        server.setUrl(url == null ? null : new URL(url));
        server.setVideo(json.has("video") && !json.get("video").isJsonNull() && json.get("video").getAsBoolean());
        server.setCountry(string(json, "country"));
        server.setCity(string(json, "city"));
        server.setLatitude(number(json, "latitude"));
        server.setLongitude(number(json, "longitude"));
        return server;
    }

    static String string(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Double number(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsDouble();
    }
}
