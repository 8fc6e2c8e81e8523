package melnenix.SystemMetrics.Interfaces

/**
 * Told by a location manager whether its location tracking could start.
 */
interface LocationTrackerCallback {
    fun onLocationTrackerReady(isReady: Boolean)
}
