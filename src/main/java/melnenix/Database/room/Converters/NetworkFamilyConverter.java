/*
 * Room converter pair that stores a QSNetworkFamily as its constant name and reads it back through
 * EnumText.
 */
package melnenix.Database.room.Converters;

import androidx.room.TypeConverter;

import melnenix.TestModule.Model.QSNetworkFamily;

/**
 * QSNetworkFamily stored as its constant name (QSTrace, QSMonitoringLog, QSIncidentTicket, QSActionConfiguration.techno).
 */
public class NetworkFamilyConverter {

    @TypeConverter
    public static String networkFamilyToString(QSNetworkFamily value) {
        return EnumText.name(value);
    }

    @TypeConverter
    public static QSNetworkFamily stringToNetworkFamily(String value) {
        // Renaming a constant makes rows holding the old name read back as null, not fail.
        return EnumText.parse(QSNetworkFamily.class, value);
    }
}
