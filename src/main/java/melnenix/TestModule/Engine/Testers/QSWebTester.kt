package melnenix.TestModule.Engine.Testers

import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.Request
import melnenix.TestModule.Model.QSAction
import melnenix.TestModule.Model.QSTestStatus

/**
 * Web action: loads the page at the action's URL as a browser would fetch it: the HTML, then the
 * resources it names (stylesheets, scripts, images, frames: src/href attributes of the same
 * document, up to [MAX_RESOURCES]), each read to its end. The test's time is the page load time (end
 * of initialization to the last resource); its traffic the bytes of the page and its resources. The
 * page failing fails the test; a missing resource is noted in the comment.
 */
class QSWebTester(action: QSAction) : QSHttpTester(action) {

    override fun measure(): HashMap<String, Any> {
        val page = execute(Request.Builder().url(url).header("Accept", "text/html,*/*").build())
        val pageUrl = page.request.url
        val html = page.use { r ->
            val bytes = r.body?.bytes() ?: ByteArray(0)
            markLaunch()
            addDataTransfered(bytes.size.toLong())
            String(bytes, Charsets.UTF_8)
        }
        traceEvent("webPageLoaded")
        val resources = resourcesOf(html, pageUrl)
        var failed = 0
        resources.forEachIndexed { i, resource ->
            if (aborted) throw IOException("aborted")
            try {
                drain(execute(Request.Builder().url(resource).build()))
            } catch (e: TestFailure) {
                failed++
            } catch (e: IOException) {
                if (aborted) throw e
                failed++
            }
            setProgress(100f * (i + 1) / (resources.size + 1))
        }
        setComment("page and ${resources.size - failed}/${resources.size} resources, $dataTransfered bytes")
        return resultMap(QSTestStatus.ok, QSTimeCalculation.defaultTime)
    }

    companion object {
        const val MAX_RESOURCES = 100

        private val ATTRIBUTE = Regex("""(?i)<(?:img|script|link|iframe|source|embed)\b[^>]*?\s(?:src|href)\s*=\s*["']([^"'#]+)["']""")

        /** The URLs of the resources the page names, resolved against it, without repeats. */
        internal fun resourcesOf(html: String, base: HttpUrl): List<HttpUrl> =
            ATTRIBUTE.findAll(html).mapNotNull { base.resolve(it.groupValues[1].trim()) }
                .filter { it.scheme == "http" || it.scheme == "https" }
                .distinct().take(MAX_RESOURCES).toList()
    }
}
