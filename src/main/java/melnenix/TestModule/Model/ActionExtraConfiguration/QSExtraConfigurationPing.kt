package melnenix.TestModule.Model.ActionExtraConfiguration

/**
 * Number of echo requests a ping action sends.
 */
class QSExtraConfigurationPing(val count: Int) : QSExtraConfiguration()
