package melnenix.TestModule.Engine.Testers

import okhttp3.Request
import melnenix.TestModule.Model.QSAction
import melnenix.TestModule.Model.QSTestStatus

/**
 * Download action: GET the action's URL (the server's file, e.g. <server>/download/10MB.bin) and
 * read the body to its end. The bytes read over the time from the end of initialization to the last
 * byte give the bitrate (QSTestMetrics.averageBitrate); progress follows Content-Length when known.
 */
class QSDownloadTester(action: QSAction) : QSHttpTester(action) {

    override fun measure(): HashMap<String, Any> {
        val response = execute(Request.Builder().url(url).header("Cache-Control", "no-cache").build())
        val length = response.body?.contentLength() ?: -1L
        val bytes = drain(response) { total ->
            if (length > 0) setProgress(100f * total / length)
        }
        if (length > 0 && bytes < length) throw TestFailure("download ended after $bytes of $length bytes")
        setComment("$bytes bytes from $url")
        return resultMap(QSTestStatus.ok, QSTimeCalculation.defaultTime)
    }
}
