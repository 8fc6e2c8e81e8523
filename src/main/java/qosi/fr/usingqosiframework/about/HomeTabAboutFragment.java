package qosi.fr.usingqosiframework.about;

import android.os.Bundle;

import butterknife.BindString;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.base.BaseSimpleTopTabhostFragment;
import qosi.fr.usingqosiframework.settings.SettingsFragment;
import qosi.fr.usingqosiframework.ui.WebViewUniqueFragment;
import qosi.fr.usingqosiframework.util.DataUtil;
import qosi.fr.usingqosiframework.util.TabhostUtil;

/**
 * The generic about tab: the about web page and the settings. The home screen only uses its class
 * name as the tag of whichever about fragment it shows (BottomHomeActivity).
 */
public class HomeTabAboutFragment extends BaseSimpleTopTabhostFragment {

    // set by HomeTabAboutFragment_ViewBinding during bind, before initDatas
    @BindString(R.string.code)
    String code;

    @Override
    protected void initDatas() {
        Bundle params0 = new Bundle();
        // theme = code, lang = upper-cased language of the current locale
        params0.putString(WebViewUniqueFragment.EXTRA_WEB_URL, String.format("https://api.vendor.example/about.php?theme=partner%s&lang=partner%s",
                code, DataUtil.getCurrentLocale(getContext()).getLanguage().toUpperCase()));
        TabhostUtil.setNewTextTab(getContext(), fragmentTabHost, "tab_spec_about",
                R.string.about_tab_about, WebViewUniqueFragment.class, params0);

        TabhostUtil.setNewTextTab(getContext(), fragmentTabHost, "tab_spec_about_settings",
                R.string.title_settings, SettingsFragment.class, new Bundle());
    }
}
