/*
 * Subscribes at construction to the LiveData count from the cycle DAO's getCompleteCycleNumber and
 * forwards each emitted value to onDatabaseSizeChanged; LiveData delivers only while caller is
 * started and drops the observer when caller is destroyed.
 */
package qosi.fr.qosiui.Common

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import melnenix.Database.room.QSDatabaseHelper

class QSDatabaseChangesListener(caller: LifecycleOwner, applicationContext: Context,
                                iqsDatabaseChangesListener : IQSDatabaseChangesListener) {

    private val nameObserver = Observer<Int> { iqsDatabaseChangesListener.onDatabaseSizeChanged(it)}

    init {
        val requestsCycle: LiveData<Int> = QSDatabaseHelper.getInstance(applicationContext).qsCycleDao().getCompleteCycleNumber()
        requestsCycle.observe(caller, nameObserver)
    }
}
