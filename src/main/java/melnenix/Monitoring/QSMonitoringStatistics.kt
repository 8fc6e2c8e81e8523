package melnenix.Monitoring

/**
 * Statistics the back end computes for a monitoring session, filled by Gson. The three
 * distribution lists hold one entry per period.
 */
class QSMonitoringStatistics(
    val networkEvolutionDistribution: List<QSNetworkDistribution>,
    val cellularEvolutionDistribution: List<QSCellularDistribution>,
    val dataConsumptionEvolutionDistribution: List<QSDataUsageDistribution>,
    val endCauseStat: QSEndCauseStat,
    val mosScores: List<MosScoreStat>
) {

    /**
     * True when no list holds an entry, end causes included.
     */
    fun isEmpty(): Boolean =
        networkEvolutionDistribution.isEmpty()
                && cellularEvolutionDistribution.isEmpty()
                && dataConsumptionEvolutionDistribution.isEmpty()
                && endCauseStat.data.isEmpty()
                && mosScores.isEmpty()
}
