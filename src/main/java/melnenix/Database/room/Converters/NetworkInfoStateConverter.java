/*
 * Room converter pair that stores Android's NetworkInfo.State as its constant name and parses it
 * back through EnumText.
 */
package melnenix.Database.room.Converters;

import androidx.room.TypeConverter;

import android.net.NetworkInfo;

/**
 * NetworkInfo.State stored as its constant name (QSTrace, QSMonitoringLog).
 */
public class NetworkInfoStateConverter {

    @TypeConverter
    public static String networkInfoStateToString(NetworkInfo.State value) {
        return EnumText.name(value);
    }

    @TypeConverter
    public static NetworkInfo.State stringToNetworkInfoState(String value) {
        // Null or unknown text returns null.
        return EnumText.parse(NetworkInfo.State.class, value);
    }
}
