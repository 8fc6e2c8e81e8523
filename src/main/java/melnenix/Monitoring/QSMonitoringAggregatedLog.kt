package melnenix.Monitoring

/**
 * A log position aggregated by the back end for a monitoring session, filled by Gson.
 */
class QSMonitoringAggregatedLog(
    val latitude: Double,
    val longitude: Double
)
