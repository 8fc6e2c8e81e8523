package melnenix.SystemMetrics.Job

/**
 * State of the 5G NR cell when attached to LTE (non-standalone), as the telephony service state
 * reports it.
 */
enum class NRState {
    none,
    restricted,
    notRestricted,
    connected
}
