/*
 * Shows the preference screen defined in the settings XML and keeps reminder scheduling in step
 * with it. After the screen loads, two hooks call TestReminder().scheduleNext(): a change listener
 * on the test reminder preference, and a shared-preference listener that is active from onStart to
 * onStop and reacts only to the PREF_REMINDER key. A ReminderPreference opens a
 * ReminderPreferenceDialog targeted at this fragment instead of the stock dialog.
 */
package qosi.fr.usingqosiframework.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import qosi.fr.usingqosiframework.util.ReminderPreference
import qosi.fr.usingqosiframework.util.ReminderPreferenceDialog
import qosi.fr.usingqosiframework.util.TestReminder

class SettingsFragment: PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener{

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(qosi.fr.usingqosiframework.R.xml.settings, rootKey)
        // With readAgain false, the XML defaults are written into shared preferences only the
        // first time, so later visits never overwrite values the user changed.
        PreferenceManager.setDefaultValues(context, qosi.fr.usingqosiframework.R.xml.settings, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // schedule a new test notification if the user changes the "test notification" preference
        val reminderPreference = findPreference<Preference>(resources.getString(qosi.fr.usingqosiframework.R.string.preference_key_test_reminder)) as ReminderPreference
        // Returning true lets the new value be persisted after scheduling; returning false would
        // reject the change.
        reminderPreference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
            qosi.fr.usingqosiframework.util.TestReminder().scheduleNext()
            true
        }
    }
    override fun onStart() {
        super.onStart()
        // Registered here and removed in onStop, so changes are heard only while the fragment is
        // started; the !! throws if no SharedPreferences is attached.
        preferenceManager.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)
    }
    override fun onStop() {
        super.onStop()
        preferenceManager.sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)
    }
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // The nullable equals returns false for a null key, so a null key never triggers
        // scheduling.
        if (key.equals("PREF_REMINDER")) {
            TestReminder().scheduleNext()
        }
    }
    override fun onDisplayPreferenceDialog(preference: Preference) {
        if (preference is ReminderPreference) {
            val f = ReminderPreferenceDialog.newInstance(preference.getKey())
            // Setting the target fragment lets the dialog reach back to this screen; if
            // fragmentManager is null, nothing is shown.
            f.setTargetFragment(this, 0)
            fragmentManager?.let { f.show(it, "ReminderPreferenceDialog") }
        } else {
            super.onDisplayPreferenceDialog(preference)
        }
    }
}
