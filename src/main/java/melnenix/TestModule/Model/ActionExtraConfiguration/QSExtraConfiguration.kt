package melnenix.TestModule.Model.ActionExtraConfiguration

import java.io.Serializable

/**
 * Parameters of an action configuration that only one action type has (file to download, number
 * of pings, video quality); the action factory passes them on to the action.
 */
abstract class QSExtraConfiguration : Serializable
