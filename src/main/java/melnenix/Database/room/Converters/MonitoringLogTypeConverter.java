/*
 * Room converter pair that stores a QSMonitoringLogType as its constant name and reads it back
 * with EnumText.
 */
package melnenix.Database.room.Converters;

import androidx.room.TypeConverter;

import melnenix.Monitoring.QSMonitoringLogType;

/**
 * QSMonitoringLogType stored as its constant name (QSMonitoringLog.type).
 */
public class MonitoringLogTypeConverter {

    @TypeConverter
    public static String monitoringLogTypeToString(QSMonitoringLogType value) {
        return EnumText.name(value);
    }

    @TypeConverter
    public static QSMonitoringLogType stringToMonitoringLogType(String value) {
        // Text matching no constant, or null, gives null, so old rows still load.
        return EnumText.parse(QSMonitoringLogType.class, value);
    }
}
