package melnenix.Monitoring

import java.util.Date

/**
 * The span a distribution covers: from its start to its end, and the number of its week.
 */
class QSPeriod(
    val from: Date,
    val to: Date,
    val week: Int
)
