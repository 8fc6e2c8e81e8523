package qosi.fr.qosiui.Common

/**
 * Told by QSDatabaseChangesListener each time the number of complete cycles in the database
 * changes. The value is nullable because Java implementers override it with an Integer.
 */
interface IQSDatabaseChangesListener {
    fun onDatabaseSizeChanged(changedLines: Int?)
}
