package qosi.fr.usingqosiframework.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import qosi.fr.usingqosiframework.R;

/**
 * The test reminder the user chose. choice is the 1-based position in R.array.pref_reminder_entries:
 * 1 off, 2 in one hour, 3 daily (at the hour and minute of time), 4 monthly (on day, at the hour and
 * minute of time), 5 once (at time). Stored as one string "choice;day;time" under the key
 * R.string.preference_key_test_reminder, so a change is one changed preference key.
 */
public class Reminder implements Preferences.Writable {

    public static final int OFF = 1;
    public static final int IN_ONE_HOUR = 2;
    public static final int DAILY = 3;
    public static final int MONTHLY = 4;
    public static final int ON_DATE = 5;

    private int choice = OFF;
    private int day = 1;
    private long time;

    public Reminder() {
    }

    public Reminder(int choice, int day, long time) {
        this.choice = choice;
        this.day = day;
        this.time = time;
    }

    /** Off, day 1, today at 08:00. */
    public static Reminder createDefault() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new Reminder(OFF, 1, c.getTimeInMillis());
    }

    public int getChoice() {
        return choice;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    static String key(Context context) {
        return context.getString(R.string.preference_key_test_reminder);
    }

    @Override
    public void write(Context context, SharedPreferences.Editor editor) {
        editor.putString(key(context), choice + ";" + day + ";" + time);
    }

    @Override
    public String toString() {
        return "Reminder{choice=" + choice + ", day=" + day + ", time=" + time + "}";
    }

    /** Reads the stored reminder for Preferences.get; null when none (or an unreadable one) is stored. */
    public static class Reader implements Preferences.Reader<Reminder> {
        @Override
        public Reminder read(Context context, SharedPreferences preferences) {
            String value = preferences.getString(key(context), null);
            if (value == null) return null;
            String[] parts = value.split(";");
            if (parts.length != 3) return null;
            try {
                return new Reminder(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Long.parseLong(parts[2]));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
