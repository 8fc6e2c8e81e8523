package melnenix.Webservices.ApiResponse;

/**
 * A successful envelope (meta.code 200). {@link #getData()} is its content as the deserialiser
 * made it: a JsonObject or JsonArray for objects and lists, a Number for ids (Integer or Long, or a
 * Double for decimals), a String or Boolean for the other primitives, null when there is none.
 * Not generic: callers cast getData() to what they expect.
 */
public class ApiResponse extends GenericApiResponse {

    private final Object data;

    public ApiResponse(int code, String message, Object data) {
        super(code, message);
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + getCode() + ", data=" + data + '}';
    }
}
