package melnenix.TestModule.Engine.Testers

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import melnenix.QOSI
import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Interfaces.QSIActivityContextDelegate
import melnenix.TestModule.Interfaces.QSUIITesterDelegate
import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfigurationYoutube
import melnenix.TestModule.Model.Exceptions.QSTestError
import melnenix.TestModule.Model.QSAction
import melnenix.TestModule.Model.QSLaggable
import melnenix.TestModule.Model.QSStreamTracable
import melnenix.TestModule.Model.QSTestMetrics
import melnenix.TestModule.Model.QSTestStatus

/**
 * YouTube action: plays the video the action names (its resource: a video URL or id) and measures
 * how long it takes to start (launch), its stalls (lags) and the player's state and quality, which
 * the runner adds to each trace ([streamingState], [streamingQuality]).
 *
 * With a layout from the host (setEmbeddedLayout, a screen), the video plays in a WebView through
 * the YouTube IFrame player: "playing" is the launch, "buffering" after it a lag, "ended" the end of
 * the test (or the action's timeout: a video that played until then ends ok). Without a layout
 * (background runs, tests) it does what a host without a screen can: it loads the player page of
 * the video over HTTP, read to its end, the first byte being the launch. Either way, a player or page
 * that cannot be loaded ends the test with a failed status and the error as comment.
 */
class QSYoutubeIframeTester(action: QSAction) : QSHttpTester(action), QSStreamTracable, QSUIITesterDelegate,
    QSIActivityContextDelegate, QSLaggable {

    /** The player's state: unstarted, loading, buffering, playing, paused, ended, loaded, error. */
    @Volatile var streamingState: String? = null
        private set

    /** The quality the player reports (or asked, until it reports one). */
    @Volatile var streamingQuality: String? = null
        private set

    @Volatile private var lags = 0
    @Volatile private var lagNanos = 0L
    @Volatile private var bufferingSince = 0L

    override val lagCount: Int get() = lags
    override val lagDuration: Long get() = lagNanos

    private var layout: ViewGroup? = null
    private var activityContext: Context? = null
    private var webView: WebView? = null
    private val main = Handler(Looper.getMainLooper())

    override fun setEmbeddedLayout(layout: ViewGroup?) {
        this.layout = layout
    }

    override fun setActivityContext(context: Context) {
        this.activityContext = context
    }

    override fun initialize(completionHandler: ICompletionHandler<Any?>) {
        val resource = action.resource?.trim()
        if (resource != null && resource.toHttpUrlOrNull() == null && VIDEO_ID.matches(resource)) {
            // a bare video id: its embedded player page
            url = "https://www.youtube.com/embed/$resource".toHttpUrlOrNull()!!
            callbackHandler()
            setProgress(0f)
            completionHandler.onSuccess(null)
        } else {
            super.initialize(completionHandler)
        }
        streamingQuality = askedQuality()
        streamingState = "unstarted"
    }

    override fun doTest(completionHandler: ICompletionHandler<Any?>) {
        val host = layout
        val id = videoId(url)
        if (host == null || id == null) {
            super.doTest(completionHandler)
            return
        }
        callbackHandler()
        nanoTestStart = System.nanoTime()
        main.post { play(host, id, completionHandler) }
    }

    /** Without a screen: the player page over HTTP. */
    override fun measure(): HashMap<String, Any> {
        streamingState = "loading"
        traceEvent("youtubeLoading")
        val bytes = drain(execute(Request.Builder().url(url).header("Accept", "text/html,*/*").build()))
        streamingState = "loaded"
        traceEvent("youtubeLoaded")
        setComment("player page of $url: $bytes bytes (no screen to play on)")
        val map = resultMap(QSTestStatus.ok, QSTimeCalculation.defaultTime)
        if (nanoLaunchTime > 0) map["launchDuration"] = (nanoLaunchTime - nanoTestStart) / 1_000_000
        return map
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun play(host: ViewGroup, id: String, completionHandler: ICompletionHandler<Any?>) {
        if (aborted) return
        val view = WebView(activityContext ?: host.context)
        webView = view
        view.settings.javaScriptEnabled = true
        view.settings.mediaPlaybackRequiresUserGesture = false
        view.webViewClient = object : WebViewClient() {
            override fun onReceivedError(v: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) fail(completionHandler, "player page: ${error.description}")
            }
        }
        view.addJavascriptInterface(Bridge(completionHandler), "QS")
        host.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        streamingState = "loading"
        traceEvent("youtubeLoading")
        view.loadDataWithBaseURL("https://www.youtube.com", playerHtml(id, suggestedQuality()), "text/html", "utf-8", null)
    }

    /** Player events, from the page's script (a WebView thread). */
    private inner class Bridge(private val completionHandler: ICompletionHandler<Any?>) {
        @JavascriptInterface
        fun onStateChange(state: Int) {
            val now = System.nanoTime()
            when (state) {
                1 -> {  // playing
                    if (nanoLaunchTime == 0L) markLaunch()
                    else if (bufferingSince > 0) { lags++; lagNanos += now - bufferingSince }
                    bufferingSince = 0L
                    streamingState = "playing"
                }
                3 -> {  // buffering
                    if (nanoLaunchTime > 0L) bufferingSince = now
                    streamingState = "buffering"
                }
                2 -> streamingState = "paused"
                0 -> {  // ended
                    streamingState = "ended"
                    finishPlaying(completionHandler)
                }
                else -> streamingState = "unstarted"
            }
            traceEvent("youtube_${streamingState}")
        }

        @JavascriptInterface
        fun onQuality(quality: String?) {
            streamingQuality = quality
            traceEvent("youtubeQuality")
        }

        @JavascriptInterface
        fun onError(code: Int) {
            fail(completionHandler, "player error $code")
        }
    }

    private fun finishPlaying(completionHandler: ICompletionHandler<Any?>) {
        val map = resultMap(QSTestStatus.ok, QSTimeCalculation.defaultTime)
        putLaunchValues(map)
        map["nanoEndTime"] = System.nanoTime()
        map["endTimeInMillis"] = System.currentTimeMillis()
        if (nanoLaunchTime > 0) map["launchDuration"] = (nanoLaunchTime - nanoTestStart) / 1_000_000
        map["lagDuration"] = lagNanos / 1_000_000
        setProgress(100f)
        reportSuccess(completionHandler, map)
        releaseView()
    }

    private fun fail(completionHandler: ICompletionHandler<Any?>, message: String) {
        streamingState = "error"
        setComment(message)
        val map = resultMap(QSTestStatus.failed, QSTimeCalculation.defaultTime)
        putLaunchValues(map)
        map["nanoEndTime"] = System.nanoTime()
        map["endTimeInMillis"] = System.currentTimeMillis()
        reportError(completionHandler, QSTestError.failedDuringTest, message, map)
        releaseView()
    }

    /** Takes the player's WebView out of the host layout and destroys it, on the main thread. */
    private fun releaseView() {
        main.post {
            webView?.let { view ->
                (view.parent as? ViewGroup)?.removeView(view)
                view.destroy()
            }
            webView = null
        }
    }

    /** After the test: its launch duration (ms) replaces the runner's, when the video started. */
    override fun doAfterTest(status: QSTestStatus?, metrics: QSTestMetrics?, completionHandler: ICompletionHandler<Any?>) {
        if (metrics == null || status == null || nanoLaunchTime == 0L) {
            completionHandler.onSuccess(null)
            return
        }
        val map = HashMap<String, Any>()
        map["status"] = status
        map["metrics"] = metrics
        map["youtubeLaunchDuration"] = (nanoLaunchTime - nanoTestStart) / 1_000_000
        completionHandler.onSuccess(map)
    }

    /** A video that played until the action's timeout ends ok; one that never started, in timeout. */
    override fun handleTimeout(): HashMap<String, Any?> {
        val map = super.handleTimeout()
        if (nanoLaunchTime > 0 && streamingState != "error") map["status"] = QSTestStatus.ok
        return map
    }

    override fun abort() {
        super.abort()
        releaseView()
    }

    /** The asked quality: the action's itag, else the configuration's default one. */
    private fun askedQuality(): String? {
        val itag = (action.extra as? QSExtraConfigurationYoutube)?.quality ?: QOSI.configuration?.youtubeDefaultQuality
        return itag?.let { "itag$it" }
    }

    /** The IFrame player's name of the asked itag's quality. */
    private fun suggestedQuality(): String {
        val itag = (action.extra as? QSExtraConfigurationYoutube)?.quality ?: QOSI.configuration?.youtubeDefaultQuality
        return when (itag) {
            5, 17, 36, 160 -> "small"
            18, 133, 134, 243 -> "medium"
            35, 135, 244 -> "large"
            22, 136, 247 -> "hd720"
            37, 137, 248 -> "hd1080"
            else -> "default"
        }
    }

    companion object {
        private val VIDEO_ID = Regex("""[A-Za-z0-9_-]{11}""")

        /** The video id of a YouTube URL (watch?v=, /embed/, youtu.be/), or null. */
        internal fun videoId(url: HttpUrl): String? {
            url.queryParameter("v")?.takeIf { VIDEO_ID.matches(it) }?.let { return it }
            val segments = url.pathSegments
            if (url.host.endsWith("youtu.be")) return segments.firstOrNull()?.takeIf { VIDEO_ID.matches(it) }
            val i = segments.indexOf("embed")
            return if (i >= 0) segments.getOrNull(i + 1)?.takeIf { VIDEO_ID.matches(it) } else null
        }

        private fun playerHtml(id: String, quality: String) = """
            <!DOCTYPE html><html><head><meta name="viewport" content="width=device-width, initial-scale=1"></head>
            <body style="margin:0;background:#000"><div id="player"></div>
            <script src="https://www.youtube.com/iframe_api"></script>
            <script>
            var player;
            function onYouTubeIframeAPIReady() {
              player = new YT.Player('player', {width: '100%', height: '100%', videoId: '$id',
                playerVars: {autoplay: 1, playsinline: 1, controls: 0},
                events: {
                  onReady: function(e) { e.target.mute(); e.target.setPlaybackQuality('$quality'); e.target.playVideo(); },
                  onStateChange: function(e) { QS.onStateChange(e.data); },
                  onPlaybackQualityChange: function(e) { QS.onQuality(String(e.data)); },
                  onError: function(e) { QS.onError(e.data); }
                }});
            }
            </script></body></html>
        """.trimIndent()

    }
}
