package melnenix.Database.room.Converters

import androidx.room.TypeConverter
import java.net.URL

class ServerUrlConverter {
    @TypeConverter
    fun serverUrlToString(url: URL?): String? {
        // A null URL is stored as an empty string, not as a null column.
        return url?.toExternalForm() ?: ""
    }

    @TypeConverter
    fun stringToServerUrl(value: String?): URL? {
        // A null or empty column gives back a null URL.
        return if (value.isNullOrEmpty()) null else URL(value)
    }
}
