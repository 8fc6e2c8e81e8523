package melnenix.TestModule.Model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The back end's geolocation of the device's public IP address, read from the "data" object of
 * its answer: {"country_code": "FR", ...}.
 */
public class QSIPGeoloc {

    private final String countryCode;

    public QSIPGeoloc(JsonObject json) {
        JsonElement code = json.get("country_code");
        this.countryCode = (code == null || code.isJsonNull()) ? null : code.getAsString();
    }

    /** ISO country code, or null when the back end could not tell. */
    public String getCountryCode() {
        return countryCode;
    }
}
