package melnenix.Webservices.ApiResponse;

/**
 * What the back end's envelope {"meta":{"code","message"},"content"} is read into by the
 * deserialisers (ApiResponseDeserialiser and its subclasses): an {@link ApiResponse} when meta.code
 * is 200, else an {@link ApiErrorResponse}. Services declare {@code Call<GenericApiResponse>} and the
 * callbacks tell the two apart with instanceof.
 */
public abstract class GenericApiResponse {

    private final int code;
    private final String message;

    protected GenericApiResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** meta.code of the envelope: 200 on success, else the back end's error code (the HTTP status). */
    public int getCode() {
        return code;
    }

    /** meta.message of the envelope; may be null. */
    public String getMessage() {
        return message;
    }
}
