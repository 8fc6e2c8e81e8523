package qosi.fr.qosiui.History

/** Criterion of QSHistoryViewModel.sort: the cycle's script date, or its QSScore value. */
enum class QSHistorySort {
    date,
    score
}
