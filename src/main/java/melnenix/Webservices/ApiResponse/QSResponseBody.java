package melnenix.Webservices.ApiResponse;

/**
 * The envelope {"meta":{"code","message"},"content":T} mapped by plain Gson, for the services whose
 * content has a fixed type (app user, teams, score). On a refused call Retrofit gives no body: those
 * callbacks read the HTTP status (and the error body) instead.
 */
public class QSResponseBody<T> {

    /** meta of the envelope. */
    public static class Meta {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    private Meta meta;
    private T content;

    public Meta getMeta() {
        return meta;
    }

    public T getContent() {
        return content;
    }
}
