/*
 * Checks the about and barometer tab hosts inside a Robolectric AppCompatActivity. show() commits
 * a fragment synchronously, drains the main looper and returns the FragmentTabHost from the
 * fragment's view. open() then switches tabs and fetches the shown page from the host's
 * childFragmentManager under the tab's tag. titles() reads tab labels from Robolectric's shadow
 * tab specs. Each test checks the tab labels per tag, the URL each WebView page last loaded, the
 * text of asset-backed pages and the settings page's reminder preference.
 */
package qosi.fr.usingqosiframework.about

import android.app.Application
import android.os.Looper
import android.util.TypedValue
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTabHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowTabHost
import qosi.fr.usingqosiframework.R
import qosi.fr.usingqosiframework.barometer.HomeTabBarometerFragment
import qosi.fr.usingqosiframework.settings.SettingsFragment
import qosi.fr.usingqosiframework.ui.TextViewUniqueFragment
import qosi.fr.usingqosiframework.ui.WebViewUniqueFragment
import qosi.fr.usingqosiframework.util.ReminderPreference
import java.util.Locale

/**
 * Tab 5 of the home screen, hosted as BottomHomeActivity hosts it (an AppCompatActivity with the
 * app's theme, the fragment tagged with HomeTabAboutFragment's name): the about page, the terms,
 * the privacy policy and the settings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AboutTabTest {

    /**
     * Runs every task queued on the main looper, so that posted fragment and tab work has happened
     * before anything is asserted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun show(fragment: Fragment): FragmentTabHost {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // run commitNow.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // the activity has the application's theme, AppTheme (colorPrimary #1E6FB8)
        val primary = TypedValue()
        // resolveAttribute returns false when the theme lacks the attribute. With resolveRefs
        // true, data holds the final colour rather than a reference.
        assertTrue(activity.theme.resolveAttribute(R.attr.colorPrimary, primary, true))
        // The literal is above Int.MAX_VALUE, so Kotlin types it as Long. toInt() wraps it to the
        // signed ARGB int that TypedValue.data holds.
        assertEquals(0xFF1E6FB8.toInt(), primary.data)
        // Every fragment shown here, the barometer included, is tagged with HomeTabAboutFragment's
        // canonical name.
        activity.supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment, HomeTabAboutFragment::class.java.canonicalName)
            .commitNow()
        // Lets anything the fragment posted while being created run before its view is searched.
        idle()
        // requireView() throws if the fragment has no view, and !! fails if the layout lacks
        // id_tabhost.
        return fragment.requireView().findViewById<FragmentTabHost>(R.id.id_tabhost)!!
    }

    /** Selects tab [index] and answers the fragment it shows. */
    private fun open(tabHost: FragmentTabHost, host: Fragment, index: Int, tag: String): Fragment {
        // FragmentTabHost attaches the selected tab's fragment in a child transaction, and the
        // idle lets it complete.
        tabHost.currentTab = index
        idle()
        // FragmentTabHost adds each tab's fragment under its TabSpec tag, so tag must match the
        // spec of tab index.
        val page = host.childFragmentManager.findFragmentByTag(tag)
        assertNotNull("tab $tag shows a fragment", page)
        // isVisible holds only when the fragment is added, not hidden and its view is attached to
        // a window.
        assertTrue(page!!.isVisible)
        return page
    }

    /** The titles of the tabs [tags] (Robolectric's TabHost keeps the tab specs, not the indicator views). */
    private fun titles(tabHost: FragmentTabHost, vararg tags: String) = tags.map {
        // getSpecByTag returns null for an unknown tag, which the assertNotNull turns into a
        // failure naming that tag.
        val spec = shadowOf(tabHost).getSpecByTag(it)
        assertNotNull("tab $it", spec)
        Shadow.extract<ShadowTabHost.ShadowTabSpec>(spec).indicatorLabel
    }

    /**
     * Reads the whole asset as UTF-8 text, Kotlin's default charset for bufferedReader().
     */
    private fun asset(name: String) = RuntimeEnvironment.getApplication().assets.open(name).bufferedReader().readText()

    @Test
    fun aboutTermsPrivacyAndSettings() {
        val about = EuroConsumersAboutFragment()
        val tabs = show(about)
        // Labels come back in the order the tags are passed, so this compares a label per tag
        // rather than the on-screen tab order.
        assertEquals(listOf("About", "Terms", "Privacy", "Settings"),
            titles(tabs, "tab_spec_about", "tab_spec_about_terms_conditions", "tab_spec_about_privacy_policy", "tab_spec_about_settings"))

        // about: the web page of the theme code, in the current language
        val web = open(tabs, about, 0, "tab_spec_about") as WebViewUniqueFragment
        // For an English default locale, "en" becomes "EN" and is appended right after the theme
        // prefix.
        val language = Locale.getDefault().language.uppercase()
        assertEquals("https://api.speedmark.example/about.php?theme=acmeFR&lang=acme$language",
            shadowOf(web.requireView().findViewById<WebView>(R.id.id_webview)).lastLoadedUrl)

        // terms and privacy: the asset texts
        val terms = open(tabs, about, 1, "tab_spec_about_terms_conditions") as TextViewUniqueFragment
        assertEquals(asset("terms_and_conditions.txt"), terms.requireView().findViewById<TextView>(R.id.id_textview)!!.text.toString())
        // Checks the asset's heading, so the equality above cannot pass by comparing two empty
        // texts.
        assertTrue(asset("terms_and_conditions.txt").startsWith("Terms and conditions"))
        val privacy = open(tabs, about, 2, "tab_spec_about_privacy_policy") as TextViewUniqueFragment
        assertEquals(asset("privacy_policy.txt"), privacy.requireView().findViewById<TextView>(R.id.id_textview)!!.text.toString())
        assertTrue(asset("privacy_policy.txt").startsWith("Privacy policy"))

        // settings: the test reminder, off until set
        val settings = open(tabs, about, 3, "tab_spec_about_settings") as SettingsFragment
        // The key is read from resources, so the lookup follows the string resource; !! fails when
        // no such preference exists.
        val reminder = settings.findPreference<ReminderPreference>(settings.getString(R.string.preference_key_test_reminder))!!
        assertEquals("Test reminder", reminder.title)
        // The summary reads "Off" because no reminder has been set in this fresh test application.
        assertEquals("Off", reminder.summary)
        // A positive child count means the preference list laid out at least one row.
        assertTrue("the settings list is shown", settings.listView.childCount > 0)
    }

    @Test
    fun withoutTermsAboutAndSettingsOnly() {
        val about = EuroConsumersAboutNoTermsFragment()
        val tabs = show(about)
        assertEquals(listOf("About", "Settings"), titles(tabs, "tab_spec_about", "tab_spec_about_settings"))
        // A null spec shows the terms tab was never added, not merely hidden.
        assertNull(shadowOf(tabs).getSpecByTag("tab_spec_about_terms_conditions"))
        // code comes from the hand-written EuroConsumersAboutNoTermsFragment_ViewBinding
        assertEquals("FR", about.code)
        val web = open(tabs, about, 0, "tab_spec_about") as WebViewUniqueFragment
        assertEquals("https://api.provider.example/about.php?theme=euroconsumersFR&lang=euroconsumers" + Locale.getDefault().language.uppercase(),
            shadowOf(web.requireView().findViewById<WebView>(R.id.id_webview)).lastLoadedUrl)
        // With only two tabs, settings sits at index 1 here instead of 3.
        open(tabs, about, 1, "tab_spec_about_settings") as SettingsFragment
    }

    @Test
    fun genericAboutAndBarometerTabHosts() {
        // Computed once and reused for both the about URL and the barometer map URL.
        val language = Locale.getDefault().language.uppercase()
        // HomeTabAboutFragment: code bound by its checked-in binding; about page and settings
        val about = HomeTabAboutFragment()
        val aboutTabs = show(about)
        assertEquals("FR", about.code)
        assertEquals(listOf("About", "Settings"), titles(aboutTabs, "tab_spec_about", "tab_spec_about_settings"))
        val web = open(aboutTabs, about, 0, "tab_spec_about") as WebViewUniqueFragment
        assertEquals("https://api.vendor.example/about.php?theme=partnerFR&lang=partner$language",
            shadowOf(web.requireView().findViewById<WebView>(R.id.id_webview)).lastLoadedUrl)
        open(aboutTabs, about, 1, "tab_spec_about_settings") as SettingsFragment

        // HomeTabBarometerFragment passes its URLs with %s left in: the web page fills code and language
        val barometer = HomeTabBarometerFragment()
        val barometerTabs = show(barometer)
        assertEquals(listOf("Ranking", "Map"), titles(barometerTabs, "tab_spec_barometer_podium", "tab_spec_barometer_map"))
        // Index 1 is the map, the second of the two barometer tabs.
        val map = open(barometerTabs, barometer, 1, "tab_spec_barometer_map") as WebViewUniqueFragment
        assertEquals("https://barometer.speedmark.example/?settings=acmeFR&page=City&lang=acme$language&5G=visible",
            shadowOf(map.requireView().findViewById<WebView>(R.id.id_webview)).lastLoadedUrl)
    }
}
