/*
 * Connects ReminderPreferenceDialog to its layout. The constructor looks up each id in source,
 * assigns the dialog's fields, and puts click listeners on the three value labels that call
 * selectDay, selectTime and selectDate. unbind clears those fields and listeners again, and the
 * label views are kept here so their listeners can be removed.
 */
package qosi.fr.usingqosiframework.util;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import qosi.fr.usingqosiframework.R;

public class ReminderPreferenceDialog_ViewBinding implements Unbinder {
    private ReminderPreferenceDialog target;

    private View optionDayValueView;
    private View optionTimeValueView;
    private View optionDateValueView;

    public ReminderPreferenceDialog_ViewBinding(final ReminderPreferenceDialog target,
                                                View source) {
        this.target = target;

        // findRequiredView throws with the quoted description when the id is missing from source,
        // so every id must exist in the dialog layout.
        target.optionDay = Utils.findRequiredView(source, R.id.option_day, "field 'optionDay'");
        target.optionTime = Utils.findRequiredView(source, R.id.option_time, "field 'optionTime'");
        target.optionDate = Utils.findRequiredView(source, R.id.option_date, "field 'optionDate'");
        View view;
        view = Utils.findRequiredView(source, R.id.option_day_value,
                "field 'optionDayValue' and method 'selectDay'");
        // castView fails with this description when the view is not a TextView.
        target.optionDayValue = Utils.castView(view, R.id.option_day_value,
                "field 'optionDayValue'", TextView.class);
        optionDayValueView = view;
        // DebouncingOnClickListener drops rapid repeated clicks, so a double tap opens one picker,
        // not two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectDay();
            }
        });
        view = Utils.findRequiredView(source, R.id.option_time_value,
                "field 'optionTimeValue' and method 'selectTime'");
        target.optionTimeValue = Utils.castView(view, R.id.option_time_value,
                "field 'optionTimeValue'", TextView.class);
        optionTimeValueView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectTime();
            }
        });
        view = Utils.findRequiredView(source, R.id.option_date_value,
                "field 'optionDateValue' and method 'selectDate'");
        target.optionDateValue = Utils.castView(view, R.id.option_date_value,
                "field 'optionDateValue'", TextView.class);
        optionDateValueView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectDate();
            }
        });
    }

    /**
     * Works only once: target is cleared first, and a second call throws IllegalStateException.
     * The listeners are removed so the views stop calling back into the dialog.
     */
    @Override
    public void unbind() {
        ReminderPreferenceDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.optionDay = null;
        target.optionTime = null;
        target.optionDate = null;
        target.optionDayValue = null;
        target.optionTimeValue = null;
        target.optionDateValue = null;

        optionDayValueView.setOnClickListener(null);
        optionDayValueView = null;
        optionTimeValueView.setOnClickListener(null);
        optionTimeValueView = null;
        optionDateValueView.setOnClickListener(null);
        optionDateValueView = null;
    }
}
