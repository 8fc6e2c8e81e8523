/*
 * Checks that QSUserObservations comes back unchanged after serialize and deserialize, and that
 * deserialize accepts arrays shorter than a full record.
 */
package melnenix.TestModule.Model

import org.junit.Assert.assertEquals
import org.junit.Test

class QSUserObservationsTest {

    @Test
    fun serializedObservationsReadBackTheSame() {
        val observations = QSUserObservations(LocationType.train, "ref-12", "slow at the station", "1 rue de la Gare")
        val back = QSUserObservations.deserialize(observations.serialize())
        assertEquals(LocationType.train, back.locationType)
        assertEquals("ref-12", back.reference)
        assertEquals("slow at the station", back.comment)
        assertEquals("1 rue de la Gare", back.address)

        // a short array keeps what it has; the rest reads as unspecified or empty
        val partial = QSUserObservations.deserialize(arrayOf("OUTDOOR"))
        assertEquals(LocationType.outdoor, partial.locationType)
        assertEquals("", partial.reference)
        assertEquals(LocationType.unspecified, QSUserObservations.deserialize(arrayOf()).locationType)
    }
}
