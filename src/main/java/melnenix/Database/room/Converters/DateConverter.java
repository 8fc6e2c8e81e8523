/*
 * Room converter pair that stores a Date as epoch milliseconds in a Long and rebuilds it.
 */
package melnenix.Database.room.Converters;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * java.util.Date stored as epoch milliseconds.
 */
public class DateConverter {

    @TypeConverter
    public static Long dateToLong(Date date) {
        // Null passes through as null in both directions.
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static Date longToDate(Long value) {
        return value == null ? null : new Date(value);
    }
}
