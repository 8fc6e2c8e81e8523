package melnenix.Monitoring

/**
 * Told by QOSI when the stand-alone monitoring changes state. Calls may come from any thread.
 */
interface IQSMonitoringStatusListener {

    fun onLastSessionDestroyed()

    fun onMonitoringStarted()

    fun onMonitoringStopped()

    fun onMonitoringExpired()
}
