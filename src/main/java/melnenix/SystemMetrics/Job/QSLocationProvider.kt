package melnenix.SystemMetrics.Job

/**
 * Source of a location. The names are the android.location provider strings.
 */
enum class QSLocationProvider {
    gps,
    network,
    fused,
    passive,
    unknown;

    companion object {
        // Matches a Location.getProvider() value exactly; any other text, or null, gives unknown.
        @JvmStatic
        fun getQSLocationProviderFromString(provider: String?): QSLocationProvider {
            return values().firstOrNull { it.name == provider } ?: unknown
        }
    }
}
