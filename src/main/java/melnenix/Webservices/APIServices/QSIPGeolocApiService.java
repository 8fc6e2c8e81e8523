package melnenix.Webservices.APIServices;

import melnenix.Webservices.ApiResponse.GenericApiResponse;
import retrofit2.Call;
import retrofit2.http.GET;

/** Geolocation of the caller's IP address: content {"ip","country_code","country","region","city",…}. */
public interface QSIPGeolocApiService {

    @GET("geoip")
    Call<GenericApiResponse> getIpGeoloc();
}
