package melnenix.TestModule.Model

/**
 * A sample taken while a test runs: bitrate since the previous sample and since the start, time
 * elapsed (ms) and bytes transferred. isGlobalTraffic tells that the bytes are the device's
 * whole traffic because the tester counts none itself.
 */
class QSTestInstantMetrics(
    val currentBitrate: QSBitrate,
    val averageBitrate: QSBitrate,
    val elapsedTime: Long,
    val dataTransfered: Long,
    val isGlobalTraffic: Boolean
)
