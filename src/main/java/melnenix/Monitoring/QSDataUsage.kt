package melnenix.Monitoring

/**
 * Network and direction of a data usage amount.
 */
enum class QSDataUsage {
    wifiDown,
    wifiUp,
    cellDown,
    cellUp
}
