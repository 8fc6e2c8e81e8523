/*
 * Edits a Reminder in a preference dialog. A single-choice list picks the recurrence, and three
 * option rows pick a day of the month, a time and a date. onBindDialogView binds the views and
 * loads the reminder from the ReminderPreference, and the base class then calls
 * onPrepareDialogBuilder, which relies on both. The time, date and number pickers write straight
 * into the shared reminder field and refresh their labels. selectRecurrence shows only the rows
 * the chosen recurrence uses, and the edited reminder is saved back to the preference only when
 * the dialog closes with OK.
 */
package qosi.fr.usingqosiframework.util;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Calendar;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.picker.DatePickerFragment;

/**
 * Receives the TimePickerDialog and DatePickerFragment results itself, through onTimeSet and
 * onDateSet.
 */
public class ReminderPreferenceDialog extends PreferenceDialogFragmentCompat
        implements TimePickerDialog.OnTimeSetListener, DatePickerFragment.DatePickerCallback {

    @BindView(R.id.option_day) View optionDay;
    @BindView(R.id.option_time) View optionTime;
    @BindView(R.id.option_date) View optionDate;
    @BindView(R.id.option_day_value) TextView optionDayValue;
    @BindView(R.id.option_time_value) TextView optionTimeValue;
    @BindView(R.id.option_date_value) TextView optionDateValue;

    /**
     * Working value edited by every picker; it is set in onBindDialogView and saved in
     * onDialogClosed.
     */
    private Reminder reminder;
    private ReminderPreference preference;
    /**
     * Day-of-month picker dialog, created on first use by getNumberPicker and then reused.
     */
    private AlertDialog numberPickerDialog;

    /**
     * Creates the dialog for the preference with the given key; the base class reads ARG_KEY from
     * these arguments to find the preference that getPreference returns.
     */
    public static ReminderPreferenceDialog newInstance(String key) {

        final ReminderPreferenceDialog fragment =
                new ReminderPreferenceDialog();

        final Bundle bundle = new Bundle(1);
        bundle.putString(ARG_KEY, key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @OnClick(R.id.option_time_value)
    void selectTime() {

        final Context context = getContext();
        final long millis = reminder.getTime();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        // Opens at the hour and minute of the stored time, in 24-hour form when the system setting
        // asks for it; the choice comes back through onTimeSet.
        TimePickerDialog timePickerDialog = new TimePickerDialog(context,
                this,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(context));
        timePickerDialog.getWindow().setWindowAnimations(R.style.Animation_SlideBottom);
        timePickerDialog.show();
    }

    @OnClick(R.id.option_day_value)
    void selectDay() {

        // Builds the dialog on the first call only, so later calls reuse the same picker and OK
        // listener; the returned Dialog is not needed because the field holds it.
        getNumberPicker(getContext());
        numberPickerDialog.getWindow().setWindowAnimations(R.style.Animation_SlideBottom);
        numberPickerDialog.show();
    }

    @OnClick(R.id.option_date_value)
    void selectDate() {

        final DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setCallback(this);
        datePickerFragment.setDate(reminder.getTime());
        // The current moment is passed as the minimum date; the picked date comes back through
        // onDateSet.
        datePickerFragment.setMinDate(Calendar.getInstance().getTimeInMillis());
        datePickerFragment.show(getFragmentManager(), "date-picker");
    }

    /**
     * The picker is bounded to 1..31 and starts at the reminder's day when the dialog is first
     * built; OK stores the picked day in the reminder and its label, and cancel leaves both
     * untouched.
     */
    private Dialog getNumberPicker(Context context) {
        if (numberPickerDialog == null) {

            final NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(1);
            picker.setMaxValue(31);
            picker.setValue(reminder.getDay());

            numberPickerDialog = new AlertDialog.Builder(context)
                    .setView(picker)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    final int value = picker.getValue();
                                    reminder.setDay(value);
                                    optionDayValue.setText(String.valueOf(value));
                                }
                            })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
        return numberPickerDialog;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        // The stored choice counts from 1 while list rows count from 0: a choice of 3 checks row
        // 2, and tapping row 2 (which = 2) stores 3 again.
        builder.setSingleChoiceItems(
                getResources().getStringArray(R.array.pref_reminder_entries),
                reminder.getChoice() - 1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        selectRecurrence(which + 1);
                    }
                });
        // Applies the current choice once, so the option rows start with the right visibility
        // before any row is tapped.
        selectRecurrence(reminder.getChoice());
    }

    /**
     * Stores idx as the choice and shows only the rows it needs: daily shows time, monthly shows
     * time and day, on-date shows time and date, and off or in-one-hour hides all three. INVISIBLE
     * keeps the hidden rows' space in the layout, and a value matching no case leaves visibility
     * as it was.
     */
    private void selectRecurrence(int idx) {

        reminder.setChoice(idx);

        switch (idx) {
            case Reminder.OFF:
                // off
                optionTime.setVisibility(View.INVISIBLE);
                optionDay.setVisibility(View.INVISIBLE);
                optionDate.setVisibility(View.INVISIBLE);
                break;
            case Reminder.IN_ONE_HOUR:
                // notify in 1 hour
                optionTime.setVisibility(View.INVISIBLE);
                optionDay.setVisibility(View.INVISIBLE);
                optionDate.setVisibility(View.INVISIBLE);
                break;
            case Reminder.DAILY:
                // notify daily
                optionTime.setVisibility(View.VISIBLE);
                optionDay.setVisibility(View.INVISIBLE);
                optionDate.setVisibility(View.INVISIBLE);
                break;
            case Reminder.MONTHLY:
                // notify monthly
                optionTime.setVisibility(View.VISIBLE);
                optionDay.setVisibility(View.VISIBLE);
                optionDate.setVisibility(View.INVISIBLE);
                break;
            case Reminder.ON_DATE:
                // notify on date
                optionTime.setVisibility(View.VISIBLE);
                optionDay.setVisibility(View.INVISIBLE);
                optionDate.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // Must run before any @BindView field is used, here or in onPrepareDialogBuilder.
        ButterKnife.bind(this, view);

        preference = (ReminderPreference) getPreference();
        // preference and reminder are set here and read by every other method, so none of them may
        // run before this step.
        reminder = preference.getValue();

        optionDayValue.setText(String.valueOf(reminder.getDay()));

        // FORMAT_SHOW_TIME and FORMAT_SHOW_DATE render only the time part and only the date part
        // of the same stored instant.
        String value = DateUtils.formatDateTime(getContext(), reminder.getTime(),
                DateUtils.FORMAT_SHOW_TIME);
        optionTimeValue.setText(value);

        value = DateUtils.formatDateTime(getContext(), reminder.getTime(),
                DateUtils.FORMAT_SHOW_DATE
        );
        optionDateValue.setText(value);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // When the user selects "OK", persist the new value
        if (positiveResult) {
            // Picker edits are written back through the preference only on OK; on cancel nothing
            // is saved here.
            preference.save(reminder);
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // set time
        final Calendar c = Calendar.getInstance();
        // Keeps the stored date and replaces only the hour and minute; seconds and milliseconds
        // stay as stored.
        c.setTimeInMillis(reminder.getTime());
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);

        // if time in the past,
        if (Calendar.getInstance().after(c)) {
            // increase day by one
            c.add(Calendar.DAY_OF_MONTH, 1);

            // Reached when the picked time on the stored date is already past, and exactly one day
            // is added. Example: stored 5 May 09:00, now 5 May 18:00, picked 07:30 gives 6 May
            // 07:30, and the date label changes to match.
            final String value = DateUtils.formatDateTime(getContext(), c.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_DATE
            );
            optionDateValue.setText(value);
        }

        // update value
        final long millis = c.getTimeInMillis();
        // The time label is refreshed in every case, and the date label only when a day was added
        // above.
        reminder.setTime(millis);

        String value = DateUtils.formatDateTime(getContext(), millis,
                DateUtils.FORMAT_SHOW_TIME);
        optionTimeValue.setText(value);
    }

    @Override
    public void onDateSet(int year, int month, int dayOfMonth) {

        // set date
        final Calendar c = Calendar.getInstance();
        // Keeps the stored hour and minute and replaces only the year, month and day; the month
        // goes straight into Calendar.MONTH, which counts January as 0.
        c.setTimeInMillis(reminder.getTime());
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        final Calendar now = Calendar.getInstance();
        // When the picked day at the stored time is already past, the time becomes the current
        // hour and minute plus one hour. Example: now 5 May 14:20, stored 09:00, picked 5 May
        // gives 5 May 15:20; near midnight the added hour moves the result to the next day.
        if (now.after(c)) {
            // set date default next slot after now
            c.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
            c.add(Calendar.HOUR_OF_DAY, 1);

            final String value = DateUtils.formatDateTime(getContext(), c.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_TIME);
            optionTimeValue.setText(value);
        }

        // update value
        final long millis = c.getTimeInMillis();
        // The date label is refreshed in every case, and the time label only in the past-time
        // branch above.
        reminder.setTime(millis);

        String value = DateUtils.formatDateTime(getContext(), millis,
                DateUtils.FORMAT_SHOW_DATE);
        optionDateValue.setText(value);
    }
}
