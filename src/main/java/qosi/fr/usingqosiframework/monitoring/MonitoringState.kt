package qosi.fr.usingqosiframework.monitoring

/**
 * What the monitoring screen shows: ONE the start screen (not monitoring), TWO the results with "stop"
 * (monitoring runs), THREE the results with "reset" (stopped, the last session kept).
 */
enum class MonitoringState {
    MONITORING_STATE_ONE,
    MONITORING_STATE_TWO,
    MONITORING_STATE_THREE
}
