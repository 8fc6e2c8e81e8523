/*
 * Room converter pair that stores a QSLocationProvider as its constant name and reads it back
 * through EnumText.
 */
package melnenix.Database.room.Converters;

import androidx.room.TypeConverter;

import melnenix.SystemMetrics.Job.QSLocationProvider;

/**
 * QSLocationProvider stored as its constant name (QSTrace, QSMonitoringLog).
 */
public class QSLocationConverter {

    @TypeConverter
    public static String qsLocationToString(QSLocationProvider value) {
        return EnumText.name(value);
    }

    @TypeConverter
    public static QSLocationProvider textToQSLocationProvider(String value) {
        // Null, or a name matching no constant, gives null.
        return EnumText.parse(QSLocationProvider.class, value);
    }
}
