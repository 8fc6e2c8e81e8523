/*
 * Room converter pair that stores a QSBatteryPluggedSource as its constant name and reads it back
 * through EnumText.
 */
package melnenix.Database.room.Converters;

import androidx.room.TypeConverter;

import melnenix.TestModule.Model.QSBatteryPluggedSource;

/**
 * QSBatteryPluggedSource stored as its constant name (QSMonitoringLog.batteryPluggedSource).
 */
public class BatteryPluggedSourceConverter {

    @TypeConverter
    public static String batteryPluggedSourceToString(QSBatteryPluggedSource value) {
        return EnumText.name(value);
    }

    @TypeConverter
    public static QSBatteryPluggedSource stringToBatteryPluggedSource(String value) {
        // A null or unmatched name reads back as null, so a row holding a renamed constant still
        // loads.
        return EnumText.parse(QSBatteryPluggedSource.class, value);
    }
}
