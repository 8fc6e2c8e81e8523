package melnenix.TestModule.Model.ActionExtraConfiguration

/**
 * Number of bytes an upload action sends (data file and back end: extra {"size": n}).
 */
class QSExtraConfigurationUpload(val size: Long) : QSExtraConfiguration()
