/*
 * Shows a platform date dialog whose starting day and lower bound come from two public fields.
 * onCreateDialog reads these fields back from the saved state after a recreation, so a rotation
 * keeps them. The chosen day is passed unchanged from the dialog's listener to the callback, which
 * is not among the saved values.
 */
package qosi.fr.usingqosiframework.picker

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * A date picker dialog opened on [date], refusing days before [minDate] (when set); the chosen
 * day goes to [callback] with a 0-based month, as Calendar.MONTH takes it.
 */
class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    interface DatePickerCallback {
        fun onDateSet(year: Int, month: Int, day: Int)
    }

    var callback: DatePickerCallback? = null
    var date: Long = System.currentTimeMillis()
    var minDate: Long = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The bundle is null on first creation. After a recreation the saved values replace the
        // field defaults, and each default stays if its key is absent.
        savedInstanceState?.let {
            date = it.getLong(STATE_DATE, date)
            minDate = it.getLong(STATE_MIN_DATE, minDate)
        }
        val c = Calendar.getInstance()
        c.timeInMillis = date
        val dialog = DatePickerDialog(requireContext(), this,
            c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        // Zero, the default, means no lower bound. A positive millisecond time becomes the
        // earliest day the picker lets the user choose.
        if (minDate > 0) dialog.datePicker.minDate = minDate
        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(STATE_DATE, date)
        outState.putLong(STATE_MIN_DATE, minDate)
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // With no callback set, the chosen day is dropped.
        callback?.onDateSet(year, month, dayOfMonth)
    }

    private companion object {
        const val STATE_DATE = "date"
        const val STATE_MIN_DATE = "min_date"
    }
}
