/*
 * Room converter pair that stores a LocationType by its constant name and parses it back through
 * EnumText.
 */
package melnenix.Database.room.Converters;

import androidx.room.TypeConverter;

import melnenix.TestModule.Model.LocationType;

/**
 * LocationType stored as its constant name (QSCycle, QSIncidentTicket).
 */
public class LocationTypeConverter {

    @TypeConverter
    public static String locationTypeToString(LocationType value) {
        return EnumText.name(value);
    }

    @TypeConverter
    public static LocationType stringToLocationType(String value) {
        // Unrecognised or null text becomes null rather than failing the query.
        return EnumText.parse(LocationType.class, value);
    }
}
