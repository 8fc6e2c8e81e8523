/*
 * Checks the lookups of QSMonitoringSessionDuration: interval by numeric code, enumFromString by
 * exact string, and a week lasting seven days.
 */
package melnenix.Monitoring

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class QSMonitoringSessionDurationTest {

    @Test
    fun intervalFindsTheDurationByItsOwnCode() {
        // Code 1 gives day and code 5 gives always.
        assertEquals(QSMonitoringSessionDuration.day, QSMonitoringSessionDuration.interval(1))
        assertEquals(QSMonitoringSessionDuration.always, QSMonitoringSessionDuration.interval(5))
        // codes 6 to 11 belong to LocationType only
        assertNull(QSMonitoringSessionDuration.interval(6))
        // Zero matches no code and gives null, not a default.
        assertNull(QSMonitoringSessionDuration.interval(0))
    }

    @Test
    fun aWeekLastsSevenDays() {
        // Holds in whatever unit duration uses, since both sides use it.
        assertEquals(7 * QSMonitoringSessionDuration.day.duration, QSMonitoringSessionDuration.week.duration)
    }

    @Test
    fun enumFromStringMatchesItsOwnStringsExactly() {
        assertEquals(QSMonitoringSessionDuration.week, QSMonitoringSessionDuration.enumFromString("WEEK"))
        assertEquals(QSMonitoringSessionDuration.year, QSMonitoringSessionDuration.enumFromString("YEAR"))
        // Lower case gives null, so the match is case-sensitive.
        assertNull(QSMonitoringSessionDuration.enumFromString("week"))
        // A string of another enum gives null too.
        assertNull(QSMonitoringSessionDuration.enumFromString("INDOOR"))
        assertNull(QSMonitoringSessionDuration.enumFromString("FORTNIGHT"))
    }
}
