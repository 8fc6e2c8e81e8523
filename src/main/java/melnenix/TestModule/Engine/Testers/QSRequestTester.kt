package melnenix.TestModule.Engine.Testers

import okhttp3.Request
import melnenix.TestModule.Model.QSAction
import melnenix.TestModule.Model.QSTestStatus

/**
 * Request action: one GET of the action's URL, read to its end; the test's time is the time of the
 * whole request (ms, specific time), its traffic the bytes of the answer.
 */
class QSRequestTester(action: QSAction) : QSHttpTester(action) {

    override fun measure(): HashMap<String, Any> {
        val start = System.nanoTime()
        val response = execute(Request.Builder().url(url).header("Cache-Control", "no-cache").build())
        val bytes = drain(response)
        val ms = (System.nanoTime() - start) / 1_000_000
        setComment("$bytes bytes in $ms ms")
        val map = resultMap(QSTestStatus.ok, QSTimeCalculation.specificTime)
        map["time"] = ms
        return map
    }
}
