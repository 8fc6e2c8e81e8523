package qosi.fr.usingqosiframework.repository.monitoring

import melnenix.Monitoring.QSMonitoringAggregatedLog
import melnenix.Monitoring.QSMonitoringStatistics
import melnenix.QOSI
import melnenix.Webservices.APIServices.IApiCompletionHandler

/**
 * The repository backed by the SDK: both calls are forwarded to QOSI with the caller's handler,
 * so the answers come from the back end the SDK talks to.
 */
object QosiMonitoringRepository : MonitoringRepository {

    override fun getMonitoringLogs(handler: IApiCompletionHandler<List<QSMonitoringAggregatedLog>>) {
        QOSI.getMonitoringLogs(handler)
    }

    override fun getMonitoringStatistics(handler: IApiCompletionHandler<QSMonitoringStatistics>) {
        QOSI.getMonitoringStats(handler)
    }
}
