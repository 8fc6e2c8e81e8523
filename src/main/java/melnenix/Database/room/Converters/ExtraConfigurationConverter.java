package melnenix.Database.room.Converters;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfiguration;

/**
 * The extra configuration of an action configuration (download file, ping count, video quality…)
 * stored as JSON together with its class, {"class": "<subclass name>", "value": {…}}, so that it
 * reads back as the same subclass. A text that cannot be read back gives null.
 */
public class ExtraConfigurationConverter {

    private static final Gson GSON = new Gson();

    @TypeConverter
    public static String extraConfigurationToString(QSExtraConfiguration extra) {
        if (extra == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("class", extra.getClass().getName());
        json.add("value", GSON.toJsonTree(extra));
        return json.toString();
    }

    @TypeConverter
    public static QSExtraConfiguration stringToExtraConfiguration(String text) {
        if (text == null) {
            return null;
        }
        try {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            Class<?> type = Class.forName(json.get("class").getAsString());
            if (!QSExtraConfiguration.class.isAssignableFrom(type)) {
                return null;
            }
            return (QSExtraConfiguration) GSON.fromJson(json.get("value"), type);
        } catch (RuntimeException | ClassNotFoundException unreadable) {
            return null;
        }
    }
}
