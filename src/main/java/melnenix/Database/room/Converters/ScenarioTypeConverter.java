/*
 * Room converter pair that stores a QSScenarioType as its constant name and reads it back through
 * EnumText.
 */
package melnenix.Database.room.Converters;

import androidx.room.TypeConverter;

import melnenix.TestModule.Model.QSScenarioType;

/**
 * QSScenarioType stored as its constant name (QSScenario.type).
 */
public class ScenarioTypeConverter {

    @TypeConverter
    public static String scenarioTypeToString(QSScenarioType value) {
        return EnumText.name(value);
    }

    @TypeConverter
    public static QSScenarioType stringToScenarioType(String value) {
        // Stored text naming no constant, or null, reads back as null.
        return EnumText.parse(QSScenarioType.class, value);
    }
}
