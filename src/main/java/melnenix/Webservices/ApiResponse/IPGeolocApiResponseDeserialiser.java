package melnenix.Webservices.ApiResponse;

import com.google.gson.JsonElement;

/**
 * For the IP geolocation (GET geoip): the content must be an object (read by QSIPGeoloc); anything
 * else gives null data, which the callback reports as an error.
 */
public class IPGeolocApiResponseDeserialiser extends ApiResponseDeserialiser {

    @Override
    protected Object data(JsonElement content) {
        return content != null && content.isJsonObject() ? content.getAsJsonObject() : null;
    }
}
