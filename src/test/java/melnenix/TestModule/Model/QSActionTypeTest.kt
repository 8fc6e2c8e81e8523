/*
 * Checks two things about each QSActionType under Robolectric: the short label it reads from the
 * application's string resources, and the traffic direction it reports. Transfers go to download
 * or upload. Latency, ping, TCP ping and call report download, while wait and SMS report
 * stationary.
 */
package melnenix.TestModule.Model

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class QSActionTypeTest {

    @Test
    fun everyTypeHasItsShortLabel() {
        // Robolectric supplies an Application so the labels can be read as resources. The plain
        // Application in @Config means no custom application class is created.
        val context = RuntimeEnvironment.getApplication()
        assertEquals("Download", QSActionType.download.getLocalizedShortName(context))
        assertEquals("TCP ping", QSActionType.pingTCP.getLocalizedShortName(context))
        // none throws for want of its string
        for (type in QSActionType.values()) type.getLocalizedShortName(context)
    }

    @Test
    fun transfersAndProbesHaveADirectionTheOthersAreStationary() {
        assertEquals(QSTrafficDirection.download, QSActionType.download.direction)
        assertEquals(QSTrafficDirection.upload, QSActionType.uploadGenerated.direction)
        assertEquals(QSTrafficDirection.upload, QSActionType.uploadEmbedded.direction)
        // the runner stores (traces) non-stationary actions only, and latency/ping/call results are stored
        for (type in listOf(QSActionType.latency, QSActionType.ping, QSActionType.pingTCP, QSActionType.call)) {
            // The type name is the assertion message, so a failure names the action that broke.
            assertEquals(type.name, QSTrafficDirection.download, type.direction)
        }
        for (type in listOf(QSActionType.wait, QSActionType.sms)) {
            assertEquals(type.name, QSTrafficDirection.stationary, type.direction)
        }
    }
}
