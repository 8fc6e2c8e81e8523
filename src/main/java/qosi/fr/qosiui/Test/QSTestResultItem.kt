package qosi.fr.qosiui.Test

import melnenix.TestModule.Model.QSActionType
import melnenix.TestModule.Model.QSTestMetrics
import melnenix.TestModule.Model.QSTestStatus

/**
 * One test's outcome as the results screens and QSScore read it: the action type, the status
 * and the final metrics (QSTest.finalMetrics for a stored test).
 */
class QSTestResultItem(
    val actionType: QSActionType?,
    val status: QSTestStatus?,
    val metrics: QSTestMetrics
) {
    override fun toString(): String = "QSTestResultItem($actionType, $status, ${metrics.elapsedTime} ms)"
}
