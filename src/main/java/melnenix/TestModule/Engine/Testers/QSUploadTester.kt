package melnenix.TestModule.Engine.Testers

import java.util.Random
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfigurationUpload
import melnenix.TestModule.Model.QSAction
import melnenix.TestModule.Model.QSActionType
import melnenix.TestModule.Model.QSTestStatus

/**
 * Upload actions (uploadGenerated, uploadEmbedded): POST a body of the configured size (extra
 * {"size": n}, else [DEFAULT_SIZE]) to the action's URL (the server's upload sink). uploadGenerated
 * sends freshly generated random bytes; uploadEmbedded sends one embedded block, repeated. The bytes
 * written to the connection over the time to the server's answer give the bitrate.
 */
class QSUploadTester(action: QSAction) : QSHttpTester(action) {

    private val size: Long = (action.extra as? QSExtraConfigurationUpload)?.size?.takeIf { it > 0 } ?: DEFAULT_SIZE

    override fun measure(): HashMap<String, Any> {
        val generated = action.type != QSActionType.uploadEmbedded
        val body = object : RequestBody() {
            override fun contentType() = "application/octet-stream".toMediaType()
            override fun contentLength() = size
            override fun writeTo(sink: BufferedSink) {
                val block = if (generated) ByteArray(QSHttpTester.BUFFER_SIZE) else EMBEDDED_BLOCK
                val random = Random()
                var sent = 0L
                while (sent < size) {
                    if (aborted) throw java.io.IOException("aborted")
                    if (generated) random.nextBytes(block)
                    val n = minOf(block.size.toLong(), size - sent).toInt()
                    sink.write(block, 0, n)
                    sink.flush()
                    markLaunch()
                    sent += n
                    addDataTransfered(n.toLong())
                    setProgress(100f * sent / size)
                }
            }
        }
        val response = execute(Request.Builder().url(url).post(body).build())
        response.close()
        setComment("$size bytes to $url")
        return resultMap(QSTestStatus.ok, QSTimeCalculation.defaultTime)
    }

    companion object {
        /** Bytes sent when the configuration names no size. */
        const val DEFAULT_SIZE = 5_000_000L

        /** The embedded payload of uploadEmbedded: a fixed pseudo-random block. */
        private val EMBEDDED_BLOCK: ByteArray = ByteArray(QSHttpTester.BUFFER_SIZE).also { Random(0x5eed).nextBytes(it) }
    }
}
