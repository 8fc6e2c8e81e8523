/*
 * Enumerates location categories, each with a numeric code and an uppercase string code. Either
 * code converts back to a constant by a linear scan that falls back to unspecified, and the
 * display label is a string resource found by name at runtime.
 */
package melnenix.TestModule.Model

import android.content.Context

enum class LocationType(val code: Int, val stringValue: String)
{
    unspecified(1, "NOTSPECIFIED"),
    indoor(2, "INDOOR"),
    outdoor(3, "OUTDOOR"),
    car(4, "CAR"),
    metro(5, "METRO"),
    train(6, "TRAIN"),
    repeated(7, "REPEATED"),
    adsl(8, "ADSL"),
    fiber(9, "FIBER"),
    rtc(10, "RTC"),
    others(11, "OTHERS");

    companion object
    {
        // Checks each constant in declaration order; an unknown code such as 0 or 12 returns
        // unspecified instead of failing.
        @JvmStatic
        fun enumFromInt(code: Int): LocationType
        {
            for (type in values())
            {
                if (type.code == code)
                {
                    return type
                }
            }
            return unspecified
        }

        // Matching is exact and case-sensitive, so "indoor" yields unspecified and only "INDOOR"
        // maps to indoor.
        @JvmStatic
        fun enumFromString(stringValue: String): LocationType
        {
            for (type in values())
            {
                if (type.stringValue == stringValue)
                {
                    return type
                }
            }
            return unspecified
        }
    }

    fun getLocalizedName(_context: Context): String
    {
        // Looks the resource up by name in the app's own package; if no such string exists,
        // getIdentifier returns 0 and getString then throws Resources.NotFoundException.
        return with(_context.resources) { getString(getIdentifier( when(this@LocationType) {
            unspecified -> "QosiFmk.LocationType.unspecified"
            indoor -> "QosiFmk.LocationType.indoor"
            outdoor -> "QosiFmk.LocationType.outdoor"
            car -> "QosiFmk.LocationType.car"
            metro -> "QosiFmk.LocationType.metro"
            train -> "QosiFmk.LocationType.train"
            repeated -> "QosiFmk.LocationType.repeated"
            adsl -> "QosiFmk.LocationType.adsl"
            fiber -> "QosiFmk.LocationType.fiber"
            rtc -> "QosiFmk.LocationType.rtc"
            others -> "QosiFmk.LocationType.others"
        }, "string", _context.packageName))}
    }
}
