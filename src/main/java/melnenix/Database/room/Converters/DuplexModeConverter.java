/*
 * Room converter pair that writes a QSDuplexMode as its constant name and reads it back with
 * EnumText.
 */
package melnenix.Database.room.Converters;

import androidx.room.TypeConverter;

import melnenix.TestModule.Model.QSDuplexMode;

/**
 * QSDuplexMode stored as its constant name (QSCycle.duplexMode).
 */
public class DuplexModeConverter {

    @TypeConverter
    public static String duplexModeToString(QSDuplexMode value) {
        return EnumText.name(value);
    }

    @TypeConverter
    public static QSDuplexMode stringToDuplexMode(String value) {
        // Null, or a name no constant has, yields null.
        return EnumText.parse(QSDuplexMode.class, value);
    }
}
