package melnenix.TestModule.Model

import java.util.Date

/**
 * Final results of a test, filled by the test runner from what the tester reports. Times are in
 * ms unless named nano; nano times come from System.nanoTime().
 */
class QSTestMetrics(val startDate: Date) {

    val nanoStartTime: Long = System.nanoTime()

    /** nanoTime at which initializedDate was set; 0 until then. */
    var nanoInitializedTime: Long = 0L
        private set

    /** When the tester finished initializing; setting it also stamps nanoInitializedTime. */
    var initializedDate: Date? = null
        set(value) {
            field = value
            nanoInitializedTime = if (value != null) System.nanoTime() else 0L
        }

    var launchDate: Date? = null
    var nanoLaunchTime: Long = 0L
    var nanoEndTime: Long = 0L
    var startTimeInMillis: Long = startDate.time
    var endTimeInMillis: Long = 0L

    var elapsedTime: Long = 0L
    var launchDuration: Long = 0L

    /** Bytes counted by the tester, and by the device during the test. */
    var dataTransfered: Long = 0L
    var deviceDataTransfered: Long = 0L

    /** Playback stalls (ms in total). */
    var lagCount: Int = 0
    var lagDuration: Long = 0L

    // latency / ping results (ms, percent)
    var firstPingDelay: Float = 0f
    var packetLoss: Float = 0f
    var maxDelay: Float = 0f
    var minDelay: Float = 0f
    var numberOfPacketSent: Int = 0
    var packetSize: Int = 0
    var percentOfPacketLost: Int = 0
    var sigma: Float = 0f
    var totalTime: Float = 0f
    var avgTime: Float = 0f
    var jitter: Float = 0f
    var maxTime: Float = 0f
    var median: Float = 0f
    var minTime: Float = 0f
    var percentDropped: Float = 0f

    var testComment: String? = null
    var errorMsg: String? = null

    /** Time from the start date to the initialized date (ms); 0 if it never initialized. */
    val initialisationDelay: Long
        get() = initializedDate?.let { it.time - startDate.time } ?: 0L

    /**
     * Bytes over elapsed time, in octets per second. Like the live samples, it counts the device
     * traffic when the tester counted no bytes itself; 0 when no time elapsed.
     */
    val averageBitrate: QSBitrate
        get() {
            val bytes = if (dataTransfered > 0) dataTransfered else deviceDataTransfered
            return if (elapsedTime > 0) QSBitrate(bytes * 1000.0 / elapsedTime) else QSBitrate(0.0)
        }
}
