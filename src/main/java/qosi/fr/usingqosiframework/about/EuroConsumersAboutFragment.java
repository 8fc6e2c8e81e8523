/*
 * Builds a four-tab about screen inside the tab host that the base fragment has already set up. It
 * waits for the view model's asset strings to arrive, then adds a web tab whose URL is formatted
 * from the bound code string and the current language. Next come two text tabs filled from asset
 * indexes 0 and 1, and a settings tab. All tabs are added inside the observer, so none appear
 * until the LiveData delivers a value.
 */
package qosi.fr.usingqosiframework.about;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindString;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.base.BaseSimpleTopTabhostFragment;
import qosi.fr.usingqosiframework.settings.SettingsFragment;
import qosi.fr.usingqosiframework.ui.TextViewUniqueFragment;
import qosi.fr.usingqosiframework.ui.WebViewUniqueFragment;
import qosi.fr.usingqosiframework.util.DataUtil;
import qosi.fr.usingqosiframework.util.TabhostUtil;

public class EuroConsumersAboutFragment extends BaseSimpleTopTabhostFragment {
    /**
     * Filled from R.string.code by the generated binding during ButterKnife.bind, which the base
     * class runs before initDatas, so it is set when the URL is built.
     */
    @BindString(R.string.code)
    String code;

    @Override
    protected void initDatas() {
        StringFromAssetsViewModel viewModel = ViewModelProviders.of(this).get(StringFromAssetsViewModel.class);
        viewModel.getStringsMutableLiveData(getContext()).observe(this, strings -> {
            Bundle aboutParams = new Bundle();
            // The two %s are filled in order, e.g. code "be" with language "fr" gives
            // theme=acmebe&lang=acmeFR.
            aboutParams.putString("extra_web_url", String.format("https://api.speedmark.example/about.php?theme=acme%s&lang=acme%s", code, DataUtil.getCurrentLocale(getContext()).getLanguage().toUpperCase()));
            TabhostUtil.setNewTextTab(getContext(), fragmentTabHost, "tab_spec_about",
                    R.string.about_tab_about, WebViewUniqueFragment.class, aboutParams);

            // asset 0: terms and conditions
            Bundle termsParams = new Bundle();
            termsParams.putString("extra_text", viewModel.getString(0));
            TabhostUtil.setNewTextTab(getContext(), fragmentTabHost, "tab_spec_about_terms_conditions",
                    R.string.tab_title_terms_and_conditions, TextViewUniqueFragment.class, termsParams);

            // asset 1: privacy policy
            Bundle policyParams = new Bundle();
            policyParams.putString("extra_text", viewModel.getString(1));
            TabhostUtil.setNewTextTab(getContext(), fragmentTabHost, "tab_spec_about_privacy_policy",
                    R.string.tab_title_privacy_policy, TextViewUniqueFragment.class, policyParams);

            // The settings tab gets an empty bundle, so its fragment receives no extras.
            Bundle settingsParams = new Bundle();
            TabhostUtil.setNewTextTab(getContext(), fragmentTabHost, "tab_spec_about_settings",
                    R.string.title_settings, SettingsFragment.class, settingsParams);
        });
    }
}
