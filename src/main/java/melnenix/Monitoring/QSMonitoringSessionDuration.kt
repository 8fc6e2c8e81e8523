/*
 * Lists monitoring session lengths, each with a numeric code, a duration value and an uppercase
 * label, and looks a constant up by code or by label.
 */
package melnenix.Monitoring

import kotlin.jvm.JvmStatic

/**
 * monitoring session duration values
 */

enum class  QSMonitoringSessionDuration {
    /**
     * Codes run 1 to 5 in declaration order, and interval needs them to be distinct.
     */
    day {
        override val code: Int
            get() = 1
        override  val duration: Long
            get() = 86400
        override val stringValue: String
            get() = "DAY"

    },
    week {
        override val code: Int
            get() = 2
        // 604800 = 7 × 86400.
        override  val duration: Long
            get() = 604800
        override  val stringValue: String
            get() = "WEEK"
    },
    /**
     * 2592000 = 30 × 86400.
     */
    month {
        override val code: Int
            get() = 3
        override  val duration: Long
            get() = 2592000
        override  val stringValue: String
            get() = "MONTH"
    },
    /**
     * 31536000 = 365 × 86400.
     */
    year {
        override val code: Int
            get() = 4
        override  val duration: Long
            get() = 31536000
        override  val stringValue: String
            get() = "YEAR"
    },
    always {
        override val code: Int
            get() = 5
        // The only mutable duration, starting at 0; enum constants are single instances, so a
        // written value stays for the whole process.
        override var duration: Long = 0
        override  val stringValue: String
            get() = "ALWAYS"
    };

    abstract val stringValue: String

    abstract val duration: Long
    abstract val code: Int

    companion object {

        /**
         * Returns the value whose code matches, or null.
         */
        @JvmStatic
        fun interval(code: Int): QSMonitoringSessionDuration? {
            // Scans all five values in order; an unknown code such as 0 yields null.
            for (duration in values()) if (duration.code== code) return duration
            return null
        }

        @JvmStatic
        fun enumFromString(stringValue: String): QSMonitoringSessionDuration? {
            // The match is exact and case-sensitive, so "DAY" returns day while "day" returns
            // null.
            for (duration in values()) if (duration.stringValue == stringValue) return duration
            return null
        }
    }
}
