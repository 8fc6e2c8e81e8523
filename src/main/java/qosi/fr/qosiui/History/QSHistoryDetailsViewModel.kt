/*
 * Turns a cycle into a list of result items, one per test in the cycle's test order, each built
 * from the test's action, status and final metrics.
 */
package qosi.fr.qosiui.History

import java.util.ArrayList

import qosi.fr.qosiui.Test.QSTestResultItem

import melnenix.Database.room.Entities.QSCycle
import melnenix.Database.room.Entities.QSTest

class QSHistoryDetailsViewModel(val cycle : QSCycle)
{
    var itemQS : ArrayList<QSTestResultItem>? = buildResutlItemsFromCycle(cycle )

    private fun buildResutlItemsFromCycle(cycle : QSCycle) : ArrayList<QSTestResultItem>
    {
        val arr = arrayListOf<QSTestResultItem>()

        // Requires cycle.tests to be a non-null ArrayList; anything else makes this cast, and so
        // construction, throw.
        for (test in cycle.tests as ArrayList<QSTest>)
        {
            arr.add(QSTestResultItem(test.action, test.status, test.finalMetrics))
        }

        return arr
    }
}
