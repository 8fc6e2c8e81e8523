package melnenix.Webservices.ApiResponse;

import com.google.gson.JsonElement;

/**
 * For the cycle upload (POST cycle): the content is the back end's id of the stored cycle, given as
 * a Long (callers test {@code data is Number}).
 */
public class CycleApiResponseDeserialiser extends ApiResponseDeserialiser {

    @Override
    protected Object data(JsonElement content) {
        Object data = super.data(content);
        return data instanceof Number ? (Object) ((Number) data).longValue() : data;
    }
}
