package melnenix.TestModule.Model.ActionExtraConfiguration

/**
 * The file a download action fetches: its URL ends with filename + fileExtension, so the
 * extension carries its dot (".bin").
 */
class QSExtraConfigurationDownload(val filename: String, val fileExtension: String) : QSExtraConfiguration()
