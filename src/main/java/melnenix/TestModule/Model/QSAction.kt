package melnenix.TestModule.Model

import melnenix.TestModule.Model.ActionExtraConfiguration.QSExtraConfiguration

/**
 * One runnable action of a scenario, built by its action factory for the current network:
 * the resource to reach (URL, host, number...), timeout and wait after the test in seconds,
 * and the type-specific extra configuration.
 */
class QSAction(
    val objectId: Long,
    val type: QSActionType,
    val resource: String?,
    val timeout: Long,
    val waitDuration: Long,
    val endlessMode: Boolean,
    val extra: QSExtraConfiguration?
)
