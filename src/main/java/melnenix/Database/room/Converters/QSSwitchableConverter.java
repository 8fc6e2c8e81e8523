/*
 * Room converter pair that stores a QSSwitchable as the string its getValue returns and rebuilds
 * it with the one-string constructor.
 */
package melnenix.Database.room.Converters;

import androidx.room.TypeConverter;

import melnenix.Database.room.Entities.QSSwitchable;

/**
 * QSSwitchable stored as its text value (QSTest.cellularMccmnc, wifiSSID, wifiBSSID).
 */
public class QSSwitchableConverter {

    @TypeConverter
    public static String qsSwitchableToString(QSSwitchable value) {
        return value == null ? null : value.getValue();
    }

    @TypeConverter
    public static QSSwitchable stringToQSSwitchable(String value) {
        // Null stays null in both directions; any other text becomes a new QSSwitchable.
        return value == null ? null : new QSSwitchable(value);
    }
}
