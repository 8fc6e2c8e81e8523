package melnenix.Webservices.ApiResponse;

import com.google.gson.JsonElement;

/**
 * For incident tickets (POST incident, PUT incident/{id}): the content is the ticket's id, given as
 * an Integer because callers cast it {@code as Int}.
 */
public class IncidentTicketApiResponseDeserialiser extends ApiResponseDeserialiser {

    @Override
    protected Object data(JsonElement content) {
        Object data = super.data(content);
        return data instanceof Number ? (Object) ((Number) data).intValue() : data;
    }
}
