/*
 * Room converter pair that stores a QSTestStatus as its constant name and reads it back through
 * EnumText.
 */
package melnenix.Database.room.Converters;

import androidx.room.TypeConverter;

import melnenix.TestModule.Model.QSTestStatus;

/**
 * QSTestStatus stored as its constant name (QSTest.status).
 */
public class TestStatusConverter {

    @TypeConverter
    public static String testStatusToString(QSTestStatus value) {
        return EnumText.name(value);
    }

    @TypeConverter
    public static QSTestStatus stringToTestStatus(String value) {
        // Null or unmatched text yields null.
        return EnumText.parse(QSTestStatus.class, value);
    }
}
