package melnenix.TestModule.Engine.Testers

import java.io.IOException
import kotlin.math.abs
import kotlin.math.roundToLong
import kotlin.math.sqrt
import okhttp3.Request
import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfigurationPing
import melnenix.TestModule.Model.QSAction
import melnenix.TestModule.Model.QSTestStatus

/**
 * Latency action: HTTP round trips to the action's URL (the server's latency endpoint). A first
 * request opens the connection (its time is firstPingDelay); then [count] requests (extra
 * {"count": n}, else 10) are timed one after the other on that connection. The test's time is the
 * mean round trip (ms, specific time); min, max, median, jitter (mean gap between successive
 * round trips), sigma and the share of requests lost are reported too. All requests lost fails the
 * test.
 */
class QSLatencyTester(action: QSAction) : QSHttpTester(action) {

    private val count: Int = (action.extra as? QSExtraConfigurationPing)?.count?.takeIf { it > 0 } ?: 10

    override fun measure(): HashMap<String, Any> {
        val client = httpClient()
        val firstPingDelay = roundTrip(client) ?: throw TestFailure("no answer from $url")
        traceEvent("latencyConnected")
        val times = ArrayList<Float>(count)
        var lost = 0
        var lastError: String? = null
        for (i in 0 until count) {
            if (aborted) throw IOException("aborted")
            try {
                val t = roundTrip(client)
                if (t == null) lost++ else times.add(t)
            } catch (e: IOException) {
                lost++
                lastError = e.message
            }
            setProgress(100f * (i + 1) / count)
        }
        if (times.isEmpty()) throw TestFailure("all $count requests lost" + (lastError?.let { ": $it" } ?: ""))

        val sorted = times.sorted()
        val avg = times.average().toFloat()
        val median = if (sorted.size % 2 == 1) sorted[sorted.size / 2]
        else (sorted[sorted.size / 2 - 1] + sorted[sorted.size / 2]) / 2f
        val sigma = sqrt(times.map { (it - avg) * (it - avg) }.average()).toFloat()
        val jitter = if (times.size < 2) 0f else times.zipWithNext { a, b -> abs(b - a) }.average().toFloat()
        val percentLost = 100f * lost / count

        setComment("[[m:%.3f|a:%.3f|M:%.3f|s:%.3f|l:%d]]".format(sorted.first(), avg, sorted.last(), sigma, percentLost.toInt()))
        val map = resultMap(QSTestStatus.ok, QSTimeCalculation.specificTime)
        map["time"] = avg.roundToLong()
        map["firstPingDelay"] = firstPingDelay
        map["avgTime"] = avg
        map["minTime"] = sorted.first()
        map["maxTime"] = sorted.last()
        map["minDelay"] = sorted.first()
        map["maxDelay"] = sorted.last()
        map["median"] = median
        map["jitter"] = jitter
        map["sigma"] = sigma
        map["totalTime"] = times.sum()
        map["numberOfPacketSent"] = count
        map["percentOfPacketLost"] = percentLost.toInt()
        map["percentDropped"] = percentLost
        map["packetLoss"] = percentLost
        return map
    }

    /** One timed request, read to its end: its round trip in ms, or null on an HTTP error. */
    private fun roundTrip(client: okhttp3.OkHttpClient): Float? {
        val request = Request.Builder().url(url).header("Cache-Control", "no-cache").build()
        val start = System.nanoTime()
        newCall(client, request).execute().use { response ->
            val body = response.body?.bytes()
            val end = System.nanoTime()
            markLaunch()
            addDataTransfered((body?.size ?: 0).toLong())
            return if (response.isSuccessful) (end - start) / 1_000_000f else null
        }
    }
}
