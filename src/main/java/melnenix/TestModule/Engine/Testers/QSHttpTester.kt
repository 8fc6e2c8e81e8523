package melnenix.TestModule.Engine.Testers

import java.io.IOException
import java.util.Date
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response
import melnenix.TestModule.Interfaces.ICompletionHandler
import melnenix.TestModule.Model.Exceptions.QSTestError
import melnenix.TestModule.Model.QSAction
import melnenix.TestModule.Model.QSTestMetrics
import melnenix.TestModule.Model.QSTestStatus

/**
 * Common part of the testers that measure over HTTP(S) against the URL of their action
 * (QSAction.resource): initialize checks the URL, doTest runs [measure] on a worker thread and
 * answers on the runner's thread with its result map, or with a failed status (the error message
 * as comment) when the server cannot be reached or answers an HTTP error. The action's timeout is
 * run by the runner, whose timeout path takes [handleTimeout] and then aborts the tester (which
 * cancels its calls).
 */
abstract class QSHttpTester(action: QSAction) : QSGenericTester(action) {

    /** The URL of the action, checked by initialize. */
    protected lateinit var url: HttpUrl

    /** System.nanoTime() when doTest started. */
    @Volatile protected var nanoTestStart: Long = 0L

    /** A test failure with its message (the test ends with a failed status). */
    protected class TestFailure(message: String) : Exception(message)

    override fun initialize(completionHandler: ICompletionHandler<Any?>) {
        callbackHandler()
        setProgress(0f)
        val parsed = action.resource?.trim()?.toHttpUrlOrNull()
        if (parsed == null) {
            val map = resultMap(QSTestStatus.failed, QSTimeCalculation.defaultTime)
            map["time"] = System.nanoTime()
            setComment("no valid URL for the ${action.type} action: ${action.resource}")
            completionHandler.onError(QSTestError.initialisationFailed, comment ?: "", map)
            return
        }
        url = parsed
        completionHandler.onSuccess(null)
    }

    override fun doTest(completionHandler: ICompletionHandler<Any?>) {
        callbackHandler()
        nanoTestStart = System.nanoTime()
        runInBackground {
            try {
                val result = measure()
                if (!aborted) {
                    setProgress(100f)
                    putLaunchValues(result)
                    if (!result.containsKey("nanoEndTime")) result["nanoEndTime"] = System.nanoTime()
                    if (!result.containsKey("endTimeInMillis")) result["endTimeInMillis"] = System.currentTimeMillis()
                    reportSuccess(completionHandler, result)
                }
            } catch (e: Exception) {
                if (!aborted) {
                    val message = e.message ?: e.javaClass.simpleName
                    setComment(message)
                    val map = resultMap(QSTestStatus.failed, QSTimeCalculation.defaultTime)
                    putLaunchValues(map)
                    map["nanoEndTime"] = System.nanoTime()
                    map["endTimeInMillis"] = System.currentTimeMillis()
                    map["errorMsg"] = message
                    reportError(completionHandler, QSTestError.failedDuringTest, message, map)
                }
            }
        }
    }

    /**
     * Runs the measure (worker thread) and gives the result map: "status" and what the runner
     * reads. Throws to end the test with a failed status.
     */
    @Throws(Exception::class)
    protected abstract fun measure(): HashMap<String, Any>

    override fun doAfterTest(status: QSTestStatus?, metrics: QSTestMetrics?, completionHandler: ICompletionHandler<Any?>) {
        completionHandler.onSuccess(null)
    }

    override fun abort() {
        cancelAll()
    }

    override fun handleTimeout(): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        map["status"] = QSTestStatus.timeout
        if (nanoLaunchTime > 0) map["nanoLaunchTime"] = nanoLaunchTime
        if (launchDate != null) map["launchDate"] = launchDate
        map["endTimeInMillis"] = System.currentTimeMillis()
        return map
    }

    /** Executes the request as a call of this tester; an HTTP error status is a [TestFailure]. */
    @Throws(IOException::class, TestFailure::class)
    protected fun execute(request: Request): Response {
        val response = newCall(httpClient(), request).execute()
        if (!response.isSuccessful) {
            val code = response.code
            response.close()
            throw TestFailure("HTTP $code from ${request.url}")
        }
        return response
    }

    /**
     * Reads the body of the response to its end, counting its bytes as moved by this tester and
     * marking the launch at the first byte; gives the number of bytes read.
     */
    @Throws(IOException::class)
    protected fun drain(response: Response, onBytes: ((Long) -> Unit)? = null): Long {
        var total = 0L
        response.use { r ->
            val body = r.body ?: return 0L
            val source = body.source()
            val buffer = ByteArray(BUFFER_SIZE)
            val input = source.inputStream()
            while (!aborted) {
                val n = input.read(buffer)
                if (n < 0) break
                if (n == 0) continue
                markLaunch()
                total += n
                addDataTransfered(n.toLong())
                onBytes?.invoke(total)
            }
        }
        if (aborted) throw IOException("aborted")
        return total
    }

    /** Elapsed ms since doTest started. */
    protected fun elapsedMs(): Long = (System.nanoTime() - nanoTestStart) / 1_000_000

    companion object {
        const val BUFFER_SIZE = 64 * 1024

        /** Now, for the result maps. */
        fun now(): Date = Date()
    }
}
