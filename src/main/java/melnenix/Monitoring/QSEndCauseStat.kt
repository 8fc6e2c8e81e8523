package melnenix.Monitoring

/**
 * Number of calls per end cause over the whole session; no period attached.
 */
class QSEndCauseStat(
    val data: List<Pair<QSEndCause, Double>>
)
