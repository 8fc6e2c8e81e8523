/*
 * Adds two tabs to the inherited top tab host once the assets-string LiveData emits, the first a
 * web view and the second the settings screen. The emitted strings are not read. The callback only
 * uses the emission as a trigger and builds the tabs from the bound code string and the current
 * locale.
 */
package qosi.fr.usingqosiframework.about

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import butterknife.BindString
import qosi.fr.usingqosiframework.R
import qosi.fr.usingqosiframework.base.BaseSimpleTopTabhostFragment
import qosi.fr.usingqosiframework.settings.SettingsFragment
import qosi.fr.usingqosiframework.ui.WebViewUniqueFragment
import qosi.fr.usingqosiframework.util.DataUtil
import qosi.fr.usingqosiframework.util.TabhostUtil

class EuroConsumersAboutNoTermsFragment: BaseSimpleTopTabhostFragment() {

    @BindString(R.string.code) lateinit var code: String

    override fun initDatas() {
        var model: StringFromAssetsViewModel = ViewModelProviders.of(this).get(StringFromAssetsViewModel::class.java)
        model.getStringsMutableLiveData(context).observe(this@EuroConsumersAboutNoTermsFragment, Observer { strings ->
            var bundle = android.os.Bundle()
            // The query string takes the bound code twice, once per parameter, with the uppercased
            // current language appended to the second.
            var url: String = String.format("https://api.provider.example/about.php?theme=euroconsumers%s&lang=euroconsumers%s", code,
                    DataUtil.getCurrentLocale(context).getLanguage().uppercase())
            bundle.putString("extra_web_url", url)
            TabhostUtil.setNewTextTab(context, fragmentTabHost, "tab_spec_about", R.string.about_tab_about, WebViewUniqueFragment::class.java, bundle)


            var b: android.os.Bundle = android.os.Bundle()
            // The settings tab is added after the about tab and receives an empty bundle.
            TabhostUtil.setNewTextTab(context, fragmentTabHost, "tab_spec_about_settings", R.string.title_settings, SettingsFragment::class.java, b)
        })

    }
}
