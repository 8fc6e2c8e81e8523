package melnenix.TestModule.Model.ActionExtraConfiguration

/**
 * Video quality (YouTube itag) a video action asks for; null leaves it to the default quality.
 */
class QSExtraConfigurationYoutube(val quality: Int?) : QSExtraConfiguration()
