package melnenix.Monitoring

/**
 * Kind of a monitoring log; sent to the back end by its name.
 */
enum class QSMonitoringLogType {
    /** Periodic snapshot taken by the monitoring timer. */
    timer,
    /** End cause of a call made during the session. */
    call_endcause
}
