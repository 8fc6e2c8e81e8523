package qosi.fr.qosiui.Common

/** Something that can reload its data on demand (QSHistoryViewModel: reread the cycles, then sort). */
interface IQSUpdateData {
    fun update()
}
