/*
 * Room converter pair that stores a QSWifiBandWidth as its constant name and parses it back
 * through EnumText.
 */
package melnenix.Database.room.Converters;

import androidx.room.TypeConverter;

import melnenix.Database.room.Entities.QSWifiBandWidth;

/**
 * QSWifiBandWidth stored as its constant name (QSTest.wifiBandwidth).
 */
public class WifiBandWidthConverter {

    @TypeConverter
    public static String wifiBandWidthToString(QSWifiBandWidth value) {
        return EnumText.name(value);
    }

    @TypeConverter
    public static QSWifiBandWidth textToWifiBandWidth(String value) {
        // A name no constant carries, or null, gives null rather than an exception.
        return EnumText.parse(QSWifiBandWidth.class, value);
    }
}
