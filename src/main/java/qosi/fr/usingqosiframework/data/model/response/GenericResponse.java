package qosi.fr.usingqosiframework.data.model.response;

/**
 * Base of the app's back-end replies: a status ("OK" or "KO") with an error code and message.
 * ResponseHandler builds KO instances itself for HTTP and transport failures.
 */
public class GenericResponse {

    public static final String STATUS_KO = "KO";

    public String status;
    public int error_code;
    public String error_message;

    public GenericResponse() {
    }

    /** True when the reply's status is KO (case ignored). */
    public boolean isError() {
        return STATUS_KO.equalsIgnoreCase(status);
    }
}
