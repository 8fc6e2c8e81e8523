package melnenix.Monitoring

import melnenix.TestModule.Model.QSNetworkFamily

/**
 * Amount measured on each cellular generation (2G, 3G, 4G, not available) during one period.
 */
class QSCellularDistribution(
    val period: QSPeriod,
    val data: List<Pair<QSNetworkFamily, Double>>
)
