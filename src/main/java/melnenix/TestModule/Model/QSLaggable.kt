package melnenix.TestModule.Model

/**
 * A tester that counts playback stalls: how many, and their total duration in nanoseconds.
 */
interface QSLaggable {
    val lagCount: Int
    val lagDuration: Long
}
