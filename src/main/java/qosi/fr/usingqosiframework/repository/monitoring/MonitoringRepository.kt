package qosi.fr.usingqosiframework.repository.monitoring

import melnenix.Monitoring.QSMonitoringAggregatedLog
import melnenix.Monitoring.QSMonitoringStatistics
import melnenix.Webservices.APIServices.IApiCompletionHandler

/**
 * Source of the monitoring data shown by the results screen. Each call answers through its handler.
 */
interface MonitoringRepository {

    /** The aggregated monitoring logs of the current or last session. */
    fun getMonitoringLogs(handler: IApiCompletionHandler<List<QSMonitoringAggregatedLog>>)

    /** The monitoring statistics (network, data usage, voice) by period. */
    fun getMonitoringStatistics(handler: IApiCompletionHandler<QSMonitoringStatistics>)
}
