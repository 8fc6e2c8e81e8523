package melnenix.Webservices.ApiResponse;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;

import melnenix.Webservices.QSApiError;

/**
 * Reads the back end's envelope {"meta":{"code":int,"message":str},"content":…} (a "data" member
 * is read when there is no "content"): meta.code 200 (or no meta) gives an {@link ApiResponse}
 * whose data is {@link #data(JsonElement)} of the content, any other code an
 * {@link ApiErrorResponse}. ServiceGenerator registers it (or a subclass) for GenericApiResponse;
 * the subclasses only shape the data.
 */
public class ApiResponseDeserialiser implements JsonDeserializer<GenericApiResponse> {

    @Override
    public GenericApiResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json == null || !json.isJsonObject()) {
            throw new JsonParseException("the back end's answer is not an envelope object: " + json);
        }
        JsonObject root = json.getAsJsonObject();
        int code = 200;
        String message = null;
        JsonElement meta = root.get("meta");
        if (meta != null && meta.isJsonObject()) {
            JsonElement c = meta.getAsJsonObject().get("code");
            JsonElement m = meta.getAsJsonObject().get("message");
            if (c != null && !c.isJsonNull()) code = c.getAsInt();
            if (m != null && !m.isJsonNull()) message = m.getAsString();
        }
        if (code != 200) {
            return new ApiErrorResponse(QSApiError.fromErrorCode(code), message, code);
        }
        JsonElement content = root.has("content") ? root.get("content") : root.get("data");
        return new ApiResponse(code, message, data(content));
    }

    /**
     * The content as callers use it: null for none, objects and arrays as they are, an integer as
     * Integer (Long when it does not fit), a decimal as Double, other primitives as String/Boolean.
     */
    protected Object data(JsonElement content) {
        if (content == null || content.isJsonNull()) return null;
        if (!content.isJsonPrimitive()) return content;
        JsonPrimitive p = content.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        BigDecimal n = p.getAsBigDecimal();
        if (n.scale() > 0 && n.stripTrailingZeros().scale() > 0) return n.doubleValue();
        long l = n.longValue();
        return l == (int) l ? (Object) (int) l : (Object) l;
    }
}
