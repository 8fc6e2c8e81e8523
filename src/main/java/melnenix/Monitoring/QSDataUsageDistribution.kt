package melnenix.Monitoring

/**
 * Bytes used in each network and direction during one period.
 */
class QSDataUsageDistribution(
    val period: QSPeriod,
    val data: List<Pair<QSDataUsage, Double>>
)
