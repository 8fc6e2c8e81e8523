/*
 * Lets the user pick a reminder mode from pref_reminder_entries and, depending on the mode, a
 * time, a day of the month or a date, all held in one Reminder that is edited in place.
 * onCreateDialog binds the views, loads the stored Reminder or a default, fills the labels, and
 * then builds the AlertDialog, whose checked row comes from the loaded choice. The time, date and
 * day pickers write their results back into that Reminder and refresh the labels. Only the OK
 * button persists it through Preferences.save and asks TestReminder to schedule the next run, and
 * dismissal is forwarded to an optional DialogListener.
 */
package qosi.fr.usingqosiframework.util

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import java.util.Calendar

class CustomDialogReminder: DialogFragment(), TimePickerDialog.OnTimeSetListener,
    qosi.fr.usingqosiframework.picker.DatePickerFragment.DatePickerCallback{

    /**
     * Working copy edited by every picker; it is assigned in initReminder, so touching it before
     * onCreateDialog throws.
     */
    private lateinit var reminder : qosi.fr.usingqosiframework.util.Reminder
    private var dialogListener: qosi.fr.usingqosiframework.util.CustomDialogReminder.DialogListener? = null
    private var choice = 0; // chosen reminder option, 1-based position in pref_reminder_entries
    private lateinit var timeSelected : TextView
    private lateinit var timeContainer : LinearLayout
    private lateinit var daySelected : TextView
    private lateinit var dayContainer : LinearLayout
    private lateinit var dateSelected : TextView
    private lateinit var dateContainer : LinearLayout
    /**
     * Rebuilt by getNumberPicker on each tap of the day label and shown right after.
     */
    private lateinit var numberPickerDialog: AlertDialog
    companion object {
        const val TAG = "CustomDialogReminder"
    }

    /**
     * Fallback when nothing is stored: reminders off, day 1, and today at 08:00 local time.
     * Seconds and milliseconds keep the current clock values, so the time is 08:00 plus some
     * seconds.
     */
    private fun getDefaultValue() : qosi.fr.usingqosiframework.util.Reminder{
        val reminder =
            qosi.fr.usingqosiframework.util.Reminder()
        reminder.choice = qosi.fr.usingqosiframework.util.Reminder.OFF
        reminder.day = 1
        val mydate: Calendar = Calendar.getInstance()
        mydate.set(Calendar.HOUR_OF_DAY, 8)
        mydate.set(Calendar.MINUTE, 0)
        reminder.time = mydate.timeInMillis
        return reminder
    }

    private fun initButtonInDialog(customView : View){
        daySelected = customView.findViewById<View>(qosi.fr.usingqosiframework.R.id.option_day_value) as TextView
        dayContainer = customView.findViewById<View>(qosi.fr.usingqosiframework.R.id.option_day) as LinearLayout
        timeSelected = customView.findViewById<View>(qosi.fr.usingqosiframework.R.id.option_time_value) as TextView
        timeContainer = customView.findViewById<View>(qosi.fr.usingqosiframework.R.id.option_time) as LinearLayout
        dateSelected = customView.findViewById<View>(qosi.fr.usingqosiframework.R.id.option_date_value) as TextView
        dateContainer = customView.findViewById<View>(qosi.fr.usingqosiframework.R.id.option_date) as LinearLayout
    }

    private fun initReminder()
    {
        // Reads the stored Reminder and falls back to getDefaultValue when the read yields null;
        // the second read supplies the value that is kept.
        reminder = if (qosi.fr.usingqosiframework.util.Preferences.get(context, qosi.fr.usingqosiframework.util.Reminder.Reader()) == null)
            getDefaultValue()
        else
            qosi.fr.usingqosiframework.util.Preferences.get(context, qosi.fr.usingqosiframework.util.Reminder.Reader()) as qosi.fr.usingqosiframework.util.Reminder
    }

    /**
     * Needs initButtonInDialog and initReminder to run first, since it fills the lateinit labels
     * from the loaded reminder. The single time value feeds both the time label and the date
     * label.
     */
    private fun initView(){
        choice = reminder.choice
        updateView(choice)
        val time = reminder.time
        val timeString: String = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME)
        timeSelected.text = timeString
        val dateString: String = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE)
        dateSelected.text = dateString
        daySelected.text = reminder.day.toString()
    }

    private fun updateOptionsView(visibleTimer : Int, visibleDay : Int, visibleDate : Int){
        timeContainer.visibility = visibleTimer
        dayContainer.visibility = visibleDay
        dateContainer.visibility = visibleDate
    }

    // 0 = View.VISIBLE, 4 = View.INVISIBLE
    private fun updateView(which : Int){
        // Records the mode on the working reminder and shows only the fields it uses. OFF and
        // IN_ONE_HOUR hide all fields, DAILY shows time, MONTHLY shows time and day, and ON_DATE
        // shows time and date. INVISIBLE keeps the space of hidden rows, and a value matching no
        // constant leaves visibility as it was.
        reminder.choice = which
        when(which){
            qosi.fr.usingqosiframework.util.Reminder.OFF ->{
                updateOptionsView(4,4,4)
            }
            qosi.fr.usingqosiframework.util.Reminder.IN_ONE_HOUR ->{
                updateOptionsView(4,4,4)
            }
            qosi.fr.usingqosiframework.util.Reminder.DAILY ->{
                updateOptionsView(0,4,4)
            }
            qosi.fr.usingqosiframework.util.Reminder.MONTHLY ->{
                updateOptionsView(0,0,4)
            }
            qosi.fr.usingqosiframework.util.Reminder.ON_DATE ->{
                updateOptionsView(0,4,0)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val factory = LayoutInflater.from(context)
        val customView = factory.inflate(qosi.fr.usingqosiframework.R.layout.preference_date_reminder, null)
        initButtonInDialog(customView)
        initReminder()
        initView()
        timeSelected.setOnClickListener{
            val mydate = Calendar.getInstance()
            // The picker opens at the current clock time, not at the reminder's stored time;
            // onTimeSet receives the choice.
            val timePickerDialog = TimePickerDialog(context, this, mydate.get(Calendar.HOUR_OF_DAY), mydate.get(Calendar.MINUTE), DateFormat.is24HourFormat(context))
            timePickerDialog.window!!.setWindowAnimations(qosi.fr.usingqosiframework.R.style.Animation_SlideBottom)
            timePickerDialog.show()
        }
        dateSelected.setOnClickListener {
            val datePickerFragment = qosi.fr.usingqosiframework.picker.DatePickerFragment()
            datePickerFragment.callback = this
            // The picker opens on the reminder's date and is given the current moment as minDate;
            // onDateSet receives the choice through the callback.
            datePickerFragment.date = reminder.time
            datePickerFragment.minDate = Calendar.getInstance().timeInMillis
            datePickerFragment.show(requireFragmentManager(), "date-picker")
        }
        daySelected.setOnClickListener {
            val ctx = requireContext()
            // Assigns numberPickerDialog, which must happen before the next line shows it.
            getNumberPicker(ctx)
            // slide the number picker in from the bottom
            numberPickerDialog.window?.setWindowAnimations(qosi.fr.usingqosiframework.R.style.Animation_SlideBottom)
            numberPickerDialog.show()
        }
        return createReminderDialog(customView).create()
    }

    private fun createReminderDialog(customView : View): AlertDialog.Builder {
        val items = resources.getStringArray(qosi.fr.usingqosiframework.R.array.pref_reminder_entries)
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(resources.getString(qosi.fr.usingqosiframework.R.string.settings_notifications_contribution_reminder_dialog_title))
        builder.setView(customView).setCancelable(false)
        // List rows are 0-based while choice is 1-based: a stored choice of 3 checks index 2, and
        // tapping index 2 stores 3 again. A choice of 0 gives -1, which checks no row.
        builder.setSingleChoiceItems(items, reminder.choice - 1) { _ , which: Int  ->
            updateView(which + 1)
        }
        // Saves every field of the working reminder, including fields hidden for the current mode,
        // then schedules the next reminder and closes.
        builder.setPositiveButton(resources.getString(qosi.fr.usingqosiframework.R.string.general_ok)){_, _ ->
            qosi.fr.usingqosiframework.util.Preferences.save(context, reminder)
            qosi.fr.usingqosiframework.util.TestReminder().scheduleNext()
            dismiss()
        }
        return builder
    }

    /**
     * Offers a day of the month from 1 to 31, starting at the reminder's day. Only OK copies the
     * value into the reminder and the label; Cancel leaves both unchanged.
     */
    private fun getNumberPicker(context: Context): Dialog {
        val picker = NumberPicker(context)
        picker.minValue = 1
        picker.maxValue = 31
        picker.value = reminder.day

        numberPickerDialog = AlertDialog.Builder(context).setView(picker).setCancelable(true).setPositiveButton(android.R.string.ok
        ) { _, _ ->
            reminder.day = picker.value
            daySelected.text = picker.value.toString()
        }.setNegativeButton(android.R.string.cancel, null).create()

        return numberPickerDialog
    }

    /**
     * Keeps the reminder's date and replaces hour and minute. If that moment is already past, it
     * moves one day ahead and the date label follows: at 14:00 on the 5th, picking 09:30 on a
     * reminder dated the 5th gives 09:30 on the 6th.
     */
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        val mydate = Calendar.getInstance()
        mydate.timeInMillis = reminder.time
        mydate.set(Calendar.HOUR_OF_DAY, hourOfDay)
        mydate.set(Calendar.MINUTE, minute)
        val cal: Calendar = Calendar.getInstance()
        if (cal.after(mydate)) {
            mydate.add(Calendar.DATE, 1)
            val dateString: String = DateUtils.formatDateTime(context, mydate.timeInMillis, DateUtils.FORMAT_SHOW_DATE)
            dateSelected.text = dateString
        }
        val time = mydate.timeInMillis
        reminder.time = time
        val timeString: String = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME)
        timeSelected.text = timeString
    }

    /**
     * Keeps the reminder's time and replaces year, month and day; month goes straight into
     * Calendar.MONTH, which counts from 0. If the result is already past, such as today at an
     * earlier hour, the time becomes now plus one hour: at 14:20 it is set to 15:20 and the time
     * label is refreshed.
     */
    override fun onDateSet(year: Int, month: Int, day: Int) {
        val mydate = Calendar.getInstance()
        mydate.timeInMillis = reminder.time
        mydate.set(Calendar.YEAR, year)
        mydate.set(Calendar.MONTH, month)
        mydate.set(Calendar.DAY_OF_MONTH, day)
        val cal: Calendar = Calendar.getInstance()
        if (cal.after(mydate)) {
            mydate.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY))
            mydate.set(Calendar.MINUTE, cal.get(Calendar.MINUTE))
            mydate.add(Calendar.HOUR_OF_DAY, 1)
            val timeString: String = DateUtils.formatDateTime(context, mydate.timeInMillis, DateUtils.FORMAT_SHOW_TIME)
            timeSelected.text = timeString
        }
        val time = mydate.timeInMillis
        reminder.time = time
        val dateString: String = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE)
        dateSelected.text = dateString
    }

    fun setDialogListener(listener: qosi.fr.usingqosiframework.util.CustomDialogReminder.DialogListener?) {
        dialogListener = listener
    }

    interface DialogListener {
        fun onDismiss()
    }

    /**
     * Runs the base dismissal first, then the listener, which is null unless setDialogListener was
     * called.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dialogListener?.onDismiss()
    }


}
