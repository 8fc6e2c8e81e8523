package qosi.fr.usingqosiframework.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import qosi.fr.usingqosiframework.R;

/**
 * The test reminder in the settings. Its dialog is ReminderPreferenceDialog (opened by
 * SettingsFragment) on the layout preference_date_reminder; the value is a Reminder kept through
 * Preferences under this preference's key (R.string.preference_key_test_reminder).
 */
public class ReminderPreference extends DialogPreference {

    public ReminderPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public ReminderPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ReminderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReminderPreference(Context context) {
        super(context);
        init();
    }

    private void init() {
        if (getDialogLayoutResource() == 0) {
            setDialogLayoutResource(R.layout.preference_date_reminder);
        }
    }

    /** The stored reminder, or the default one (off) when none is stored. */
    public Reminder getValue() {
        Reminder reminder = Preferences.get(getContext(), new Reminder.Reader());
        return reminder != null ? reminder : Reminder.createDefault();
    }

    /**
     * Stores reminder if the change listener accepts it (the listener runs first, with the old
     * value still stored), then refreshes the summary.
     */
    public void save(Reminder reminder) {
        if (callChangeListener(reminder)) {
            Preferences.save(getContext(), reminder);
            notifyChanged();
        }
    }

    @Override
    public CharSequence getSummary() {
        String[] entries = getContext().getResources().getStringArray(R.array.pref_reminder_entries);
        int choice = getValue().getChoice();
        return choice >= 1 && choice <= entries.length ? entries[choice - 1] : super.getSummary();
    }
}
