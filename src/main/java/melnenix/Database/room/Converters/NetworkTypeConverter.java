package melnenix.Database.room.Converters;

import androidx.room.TypeConverter;

import melnenix.TestModule.Model.QSNetworkTechno;

/**
 * QSNetworkTechno stored as its constant name (the network techno of QSTrace, QSMonitoringLog, QSIncidentTicket).
 */
public class NetworkTypeConverter {

    @TypeConverter
    public static String networkTechnoToString(QSNetworkTechno value) {
        return EnumText.name(value);
    }

    @TypeConverter
    public static QSNetworkTechno stringToNetworkTechno(String value) {
        return EnumText.parse(QSNetworkTechno.class, value);
    }
}
