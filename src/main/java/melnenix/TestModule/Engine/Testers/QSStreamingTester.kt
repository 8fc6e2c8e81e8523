package melnenix.TestModule.Engine.Testers

import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.Request
import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfigurationYoutube
import melnenix.TestModule.Model.QSAction
import melnenix.TestModule.Model.QSLaggable
import melnenix.TestModule.Model.QSTestStatus

/**
 * Streaming action (HLS): reads the playlist at the action's URL; from a master playlist it picks
 * the variant of the configured quality (extra {"quality": n} taken as the picture height, the
 * nearest below; else the highest bandwidth), then fetches that media playlist's segments one after
 * the other as a player fills its buffer. Playback is followed against the clock: it starts when
 * the first segment is in (launchDuration, ms from the start of the test), and each later segment
 * must be in before the playback reaches it, or playback stalls (a lag: [lagCount], [lagDuration]
 * in ns) until it is. The test ends when every segment is in; its traffic is the bytes of the
 * playlists and segments.
 */
class QSStreamingTester(action: QSAction) : QSHttpTester(action), QSLaggable {

    @Volatile private var lags = 0
    @Volatile private var lagNanos = 0L

    override val lagCount: Int get() = lags
    override val lagDuration: Long get() = lagNanos

    /** A variant of a master playlist. */
    internal class Variant(val url: HttpUrl, val bandwidth: Long, val height: Int?)

    /** A segment of a media playlist, with its duration in seconds. */
    internal class Segment(val url: HttpUrl, val seconds: Double)

    override fun measure(): HashMap<String, Any> {
        var playlistUrl = url
        var playlist = text(playlistUrl)
        var quality: String? = null
        if (playlist.contains("#EXT-X-STREAM-INF")) {
            val variants = variantsOf(playlist, playlistUrl)
            if (variants.isEmpty()) throw TestFailure("no variant in $playlistUrl")
            val variant = choose(variants, (action.extra as? QSExtraConfigurationYoutube)?.quality)
            quality = variant.height?.let { "${it}p" } ?: "${variant.bandwidth}bps"
            playlistUrl = variant.url
            playlist = text(playlistUrl)
        }
        val segments = segmentsOf(playlist, playlistUrl)
        if (segments.isEmpty()) throw TestFailure("no segment in $playlistUrl")

        var playStart = 0L          // nanoTime when playback started
        var playedBefore = 0.0      // seconds of content before the current segment
        var stalled = 0L            // ns of stall so far
        segments.forEachIndexed { i, segment ->
            if (aborted) throw IOException("aborted")
            drain(execute(Request.Builder().url(segment.url).build()))
            val arrival = System.nanoTime()
            if (i == 0) {
                playStart = arrival
                traceEvent("streamingStarted")
            } else {
                val due = playStart + (playedBefore * 1e9).toLong() + stalled
                if (arrival > due) {
                    lags++
                    lagNanos += arrival - due
                    stalled += arrival - due
                    traceEvent("streamingStalled")
                }
            }
            playedBefore += segment.seconds
            setProgress(100f * (i + 1) / segments.size)
        }
        traceEvent("streamingBuffered")
        setComment("${segments.size} segments" + (quality?.let { " at $it" } ?: "") + ", $lags lags")
        val map = resultMap(QSTestStatus.ok, QSTimeCalculation.defaultTime)
        map["launchDuration"] = (playStart - nanoTestStart) / 1_000_000
        map["lagDuration"] = lagNanos / 1_000_000
        return map
    }

    private fun text(url: HttpUrl): String {
        val response = execute(Request.Builder().url(url).build())
        return response.use { r ->
            val bytes = r.body?.bytes() ?: ByteArray(0)
            addDataTransfered(bytes.size.toLong())
            String(bytes, Charsets.UTF_8)
        }
    }

    companion object {
        private val BANDWIDTH = Regex("""BANDWIDTH=(\d+)""")
        private val RESOLUTION = Regex("""RESOLUTION=\d+x(\d+)""")

        internal fun variantsOf(playlist: String, base: HttpUrl): List<Variant> {
            val lines = playlist.lines().map { it.trim() }
            val out = ArrayList<Variant>()
            lines.forEachIndexed { i, line ->
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    val uri = lines.drop(i + 1).firstOrNull { it.isNotEmpty() && !it.startsWith("#") } ?: return@forEachIndexed
                    val url = base.resolve(uri) ?: return@forEachIndexed
                    out.add(Variant(url, BANDWIDTH.find(line)?.groupValues?.get(1)?.toLong() ?: 0L,
                        RESOLUTION.find(line)?.groupValues?.get(1)?.toInt()))
                }
            }
            return out
        }

        /** The variant of this picture height (the nearest below, else the lowest); the best without one. */
        internal fun choose(variants: List<Variant>, height: Int?): Variant {
            if (height == null || variants.all { it.height == null }) return variants.maxByOrNull { it.bandwidth }!!
            val withHeight = variants.filter { it.height != null }
            return withHeight.filter { it.height!! <= height }.maxByOrNull { it.height!! }
                ?: withHeight.minByOrNull { it.height!! }!!
        }

        internal fun segmentsOf(playlist: String, base: HttpUrl): List<Segment> {
            val out = ArrayList<Segment>()
            var duration = 0.0
            for (raw in playlist.lines()) {
                val line = raw.trim()
                when {
                    line.startsWith("#EXTINF:") -> duration = line.removePrefix("#EXTINF:").substringBefore(',').toDoubleOrNull() ?: 0.0
                    line.isEmpty() || line.startsWith("#") -> {}
                    else -> base.resolve(line)?.let { out.add(Segment(it, duration)) }.also { duration = 0.0 }
                }
            }
            return out
        }
    }
}
