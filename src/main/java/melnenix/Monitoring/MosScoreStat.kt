package melnenix.Monitoring

import java.util.Date

/**
 * One voice quality (MOS) score and the date it was measured.
 */
class MosScoreStat(
    val date: Date,
    val mosScore: Double
)
