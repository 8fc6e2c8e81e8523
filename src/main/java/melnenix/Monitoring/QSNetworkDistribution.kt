package melnenix.Monitoring

import melnenix.TestModule.Model.QSNetworkFamily

/**
 * Amount measured on each network family (cellular, Wi-Fi, ethernet…) during one period.
 */
class QSNetworkDistribution(
    val period: QSPeriod,
    val data: List<Pair<QSNetworkFamily, Double>>
)
