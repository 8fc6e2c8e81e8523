/*
 * Room converter pair that stores an NRState as its constant name and reads it back through
 * EnumText.
 */
package melnenix.Database.room.Converters;

import androidx.room.TypeConverter;

import melnenix.SystemMetrics.Job.NRState;

/**
 * NRState stored as its constant name (QSTrace.nrState).
 */
public class NRStateConverter {

    @TypeConverter
    public static String nrStateToString(NRState value) {
        return EnumText.name(value);
    }

    @TypeConverter
    public static NRState stringToNsState(String value) {
        // Null or unmatched text gives null.
        return EnumText.parse(NRState.class, value);
    }
}
