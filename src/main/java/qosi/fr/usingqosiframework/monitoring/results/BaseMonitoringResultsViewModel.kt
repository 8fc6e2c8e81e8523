/*
 * Serves the monitoring results screen by turning the shared monitoring repository's
 * callback-style calls into `Result` values. Each business method passes an anonymous completion
 * handler to the repository. A success is forwarded as `Result.Success`, and an error becomes
 * `Result.Error` wrapping an `Exception` whose text combines the error name and message. The
 * availability LiveData starts at false, and any caller can change it because it is exposed as
 * `MutableLiveData`.
 */
package qosi.fr.usingqosiframework.monitoring.results

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import qosi.fr.usingqosiframework.core.Result
import qosi.fr.usingqosiframework.repository.monitoring.QosiMonitoringRepository
import melnenix.Monitoring.QSMonitoringAggregatedLog
import melnenix.Monitoring.QSMonitoringStatistics
import melnenix.Webservices.APIServices.IApiCompletionHandler
import melnenix.Webservices.QSApiError

class BaseMonitoringResultsViewModel : ViewModel() {

    /*
        Repository
     */

    private val monitoringRepository = QosiMonitoringRepository


    /*
        LiveData
     */


    /**
     * Indicates whether monitoring data is available.
     */
    private val isDataAvailableValue: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * Hands out the mutable instance itself, so observers and any code that writes availability
     * share one LiveData.
     */
    fun isDataAvailable(): MutableLiveData<Boolean> = isDataAvailableValue


    /*
        Lifecycle
     */

    init {
        // Sets a defined initial value, so an observer attached before any data check receives
        // false rather than nothing.
        isDataAvailable().value = false
    }


    /*
        Business methods
     */

    fun getLogs(onGetLogsResult: (result: Result<List<QSMonitoringAggregatedLog>>) -> Unit){
        monitoringRepository.getMonitoringLogs(
            object : IApiCompletionHandler<List<QSMonitoringAggregatedLog>> {
                override fun onSuccess(data: List<QSMonitoringAggregatedLog>) {
                    onGetLogsResult(Result.Success(data))
                }

                override fun onError(e: QSApiError, message: String, data: Any?) {
                    // Only the error name and message reach the caller; the handler's extra `data`
                    // argument is dropped.
                    onGetLogsResult(Result.Error(Exception("QOSI.getMonitoringLogs() error: ${e.name}; Error Message: $message")))
                }
            }
        )
    }

    fun getStatistics(onGetStatisticsResult: (result: Result<QSMonitoringStatistics>) -> Unit) {
        monitoringRepository.getMonitoringStatistics( object : IApiCompletionHandler<QSMonitoringStatistics> {
            override fun onSuccess(data: QSMonitoringStatistics) {
                onGetStatisticsResult(Result.Success(data))
            }

            // Failures are reported the same way as in `getLogs`, with the statistics call named
            // in the message text.
            override fun onError(e: QSApiError, message: String, data: Any?) {
                onGetStatisticsResult(Result.Error(Exception("QOSI.getMonitoringStatistics() error: ${e.name}; Error Message: $message")))
            }
        })
    }

}
