/*
 * Room converter pair that stores a QSActionType as its constant name and reads it back through
 * EnumText.
 */
package melnenix.Database.room.Converters;

import androidx.room.TypeConverter;

import melnenix.TestModule.Model.QSActionType;

/**
 * QSActionType stored as its constant name (QSTest.action, QSActionFactory.type).
 */
public class QSActionTypeConverter {

    @TypeConverter
    public static String qsActionTypeToString(QSActionType value) {
        return EnumText.name(value);
    }

    @TypeConverter
    public static QSActionType stringToQSActionType(String value) {
        // Unknown or null stored names come back as null.
        return EnumText.parse(QSActionType.class, value);
    }
}
