/*
 * Holds the signed-in app user's profile, which Gson fills from the JSON keys named in the
 * @SerializedName annotations; callers only read it through the getters.
 */
package melnenix.Webservices;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The signed-in app user, as GET appuser answers it (keys as QOSI's APP_USER_* constants). */
public class QSAppUser implements Serializable {

    /**
     * There are no setters, so these fields get their values only when Gson sets them by
     * reflection during deserialisation.
     */
    @SerializedName("email")
    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("username")
    private String username;
    @SerializedName("social_id")
    private String socialId;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUsername() {
        return username;
    }

    public String getSocialId() {
        return socialId;
    }

    @Override
    public String toString() {
        // Leaves out username and socialId, printing only the email and the two name fields.
        return getClass().getSimpleName() + "{email=" + email + ", firstName=" + firstName + ", lastName=" + lastName + '}';
    }
}
