/*
 * Room converter pair that stores a QSBatteryStatus as its constant name and parses it back with
 * EnumText.
 */
package melnenix.Database.room.Converters;

import androidx.room.TypeConverter;

import melnenix.TestModule.Model.QSBatteryStatus;

/**
 * QSBatteryStatus stored as its constant name (QSMonitoringLog.batteryStatus).
 */
public class BatteryStatusConverter {

    @TypeConverter
    public static String batteryStatusToString(QSBatteryStatus value) {
        return EnumText.name(value);
    }

    @TypeConverter
    public static QSBatteryStatus stringToBatteryStatus(String value) {
        // Stored text that matches no current constant gives null instead of an exception.
        return EnumText.parse(QSBatteryStatus.class, value);
    }
}
