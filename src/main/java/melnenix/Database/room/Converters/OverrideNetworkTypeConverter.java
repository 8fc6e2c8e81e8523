/*
 * Room converter pair that stores a QSOverrideNetworkType as its constant name and reads it back
 * through EnumText.
 */
package melnenix.Database.room.Converters;

import androidx.room.TypeConverter;

import melnenix.TestModule.Model.QSOverrideNetworkType;

/**
 * QSOverrideNetworkType stored as its constant name (QSTest, QSTrace).
 */
public class OverrideNetworkTypeConverter {

    @TypeConverter
    public static String overrideNetworkTypeToString(QSOverrideNetworkType value) {
        return EnumText.name(value);
    }

    @TypeConverter
    public static QSOverrideNetworkType stringToOverrideNetworkType(String value) {
        // A name that matches no constant, or null, reads back as null instead of throwing.
        return EnumText.parse(QSOverrideNetworkType.class, value);
    }
}
