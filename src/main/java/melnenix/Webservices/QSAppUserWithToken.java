package melnenix.Webservices;

import com.google.gson.annotations.SerializedName;

/** Answer of POST appuser/authenticate: the user and the device's new token. */
public class QSAppUserWithToken extends QSAppUser {

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
