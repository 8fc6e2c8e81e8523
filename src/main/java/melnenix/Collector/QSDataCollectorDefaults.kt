/*
 * Converts between Date and String using three fixed patterns (date and time, date only, time
 * only) plus any pattern the caller supplies. Each call builds a new SimpleDateFormat, so no
 * formatter instance is ever shared between threads. Every formatter uses the JVM's default time
 * zone.
 */
package melnenix.Collector

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class QSDataCollectorDefaults {

    companion object {
        val serverDateFormat = "yyyy-MM-dd HH:mm:ss"
        val dateOnlyFormat = "yyyy-MM-dd"
        val timeOnlyFormat = "HH:mm:ss"

        fun formattedDate(_date: Date): String {
            return SimpleDateFormat(serverDateFormat, Locale.getDefault()).format(_date)
        }

        fun formattedDate(_date: Date, _format: String): String {
            return SimpleDateFormat(_format, Locale.getDefault()).format(_date)
        }

        fun formattedDateOnly(_date: Date): String {
            return SimpleDateFormat(dateOnlyFormat, Locale.getDefault()).format(_date)
        }

        fun formattedTimeOnly(_date: Date): String {
            return SimpleDateFormat(timeOnlyFormat, Locale.getDefault()).format(_date)
        }

        fun date(_stringDate: String): Date {
            // Parsing uses Locale.FRANCE while formatting uses the default locale. A string that
            // lacks the time part throws ParseException, while text after the seconds is ignored
            // because parse(String) need not consume the whole input.
            return SimpleDateFormat(serverDateFormat, Locale.FRANCE).parse(_stringDate)
        }

        @Throws(ParseException::class)
        fun date(_stringDate: String, _format: String): Date {
            return SimpleDateFormat(_format, Locale.getDefault()).parse(_stringDate)
        }

        fun dateOnly(_stringDate: String): Date {
            return SimpleDateFormat(dateOnlyFormat, Locale.FRANCE).parse(_stringDate)
        }
    }
}
