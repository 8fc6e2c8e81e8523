/*
 * Room type converters that store an array of nullable integers as JSON text through Gson, and
 * read that text back into an array using a TypeToken.
 */
package melnenix.Database.room.Converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class ArrayConverter {
    @TypeConverter
    fun fromString( value : String?) : Array<Int?>? {
        val listType : Type = object : TypeToken<Array<Int?>?>() {}.type
        return Gson().fromJson<Array<Int?>?>(value, listType)
    }

    @TypeConverter
    fun fromArray(list : Array<Int>?) : String? {
        return Gson().toJson(list)
    }
}
