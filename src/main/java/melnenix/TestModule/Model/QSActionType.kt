package melnenix.TestModule.Model

import android.content.Context

/**
 * The kinds of action a scenario can run, each with the direction of the traffic it measures.
 * Gson reads them from the back end by name.
 */
enum class QSActionType(val direction: QSTrafficDirection) {
    download(QSTrafficDirection.download),
    request(QSTrafficDirection.download),
    uploadGenerated(QSTrafficDirection.upload),
    uploadEmbedded(QSTrafficDirection.upload),
    web(QSTrafficDirection.download),
    stream(QSTrafficDirection.download),
    youtube(QSTrafficDirection.download),
    streaming(QSTrafficDirection.download),
    // latency, ping and call results are stored: QSScenarioRunner stores (traces) the non-stationary actions only
    latency(QSTrafficDirection.download),
    wait(QSTrafficDirection.stationary),
    twitterPost(QSTrafficDirection.upload),
    tvLive(QSTrafficDirection.download),
    audioLive(QSTrafficDirection.download),
    call(QSTrafficDirection.download),
    sms(QSTrafficDirection.stationary),
    ping(QSTrafficDirection.download),
    pingTCP(QSTrafficDirection.download),
    unhandled(QSTrafficDirection.stationary);

    /**
     * The short label of the type (test timeline). The string is found by name in the app package,
     * as "QosiFmk.ActionType.<type>"; a missing string makes getString throw.
     */
    fun getLocalizedShortName(_context: Context): String {
        return with(_context.resources) {
            getString(getIdentifier("QosiFmk.ActionType.$name", "string", _context.packageName))
        }
    }
}
