/*
 * Concrete home screen. On creation it starts the rating flow, strips padding from each tab's
 * large label, enlarges the icons, selects the third tab, may show the disclaimer and may show a
 * centered warning toast. Each tab selection replaces the navigation fragment with the history,
 * test or about fragment, or with a web view for a built address. Ten taps on the header logo open
 * a dialog with device and app details that can be copied to the clipboard.
 */
package qosi.fr.usingqosiframework.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.about.EuroConsumersAboutFragment;
import qosi.fr.usingqosiframework.about.EuroConsumersAboutNoTermsFragment;
import qosi.fr.usingqosiframework.about.HomeTabAboutFragment;
import qosi.fr.usingqosiframework.base.QosiApp;
import qosi.fr.usingqosiframework.data.helper.SystemMetricHelper;
import qosi.fr.usingqosiframework.dialog.DisclaimerDialog;
import qosi.fr.usingqosiframework.history.HomeTabHistoryFragment;
import qosi.fr.usingqosiframework.test.before.HomeTabTestFragment;
import qosi.fr.usingqosiframework.ui.WebViewUniqueFragment;
import qosi.fr.usingqosiframework.util.DataUtil;
import qosi.fr.usingqosiframework.util.FragmentUtil;
import qosi.fr.usingqosiframework.util.RateThisApp;
import qosi.fr.usingqosiframework.util.SharedPreferencesUtil;
import qosi.fr.usingqosiframework.util.UiUtil;

import melnenix.QOSI;
import melnenix.SystemMetrics.QSSystemMetricsManager;
import melnenix.TestModule.Model.Exceptions.QSGenericException;

import timber.log.Timber;

public class BottomHomeActivity extends BaseBottomHomeActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Compared with R.string.is_true to decide both whether the disclaimer may appear and which
     * about fragment the fifth tab shows.
     */
    @BindString(R.string.terms_and_policy)
    String termsAndPolicy;

    /**
     * Inserted into the query of both web tab addresses, next to the upper-cased language of the
     * current locale.
     */
    @BindString(R.string.code)
    String code;

    @BindString(R.string.monitor_activation)
    String monitorActivationString;
    @BindString(R.string.cellular_activation)
    String cellularActivationString;
    @BindString(R.string.gps_activation)
    String gpsActivationString;

    @BindView(R.id.inc_toolbar_with_center_logo_image)
    AppCompatImageView headerImageView;
    /**
     * Header taps needed to open the info dialog. The counter goes back to zero each time the
     * dialog opens.
     */
    final int UNLOCK_INFO_POPUP_COUNT = 10;
    int unlock_counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Timber.tag("BaseHomeActivity");

        RateThisApp.launchRating(this);

        // Treats the navigation view's first child as its menu view and clears padding only on
        // item labels that are TextViews.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigation.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            final View iconView = ((BottomNavigationItemView) menuView.getChildAt(i)).findViewById(R.id.navigation_bar_item_large_label_view);
            if (iconView instanceof TextView) {
                iconView.setPadding(0, 0, 0, 0);
            }
        }

        UiUtil.increaseIconSize(this, navigation,48);
        navigation.setOnNavigationItemSelectedListener(this);
        // The listener is set first so that this selection calls onNavigationItemSelected and
        // loads the test tab fragment at startup.
        navigation.setSelectedItemId(R.id.navigation_3);

        // Shown only while the disclaimer flag is not yet stored as true and terms are enabled by
        // resource.
        if(!SharedPreferencesUtil.getValueFromPreferences(this, "sprefs_disclaimer", false)){
            if (getResources().getString(R.string.is_true).contentEquals(termsAndPolicy)) {
                new DisclaimerDialog().showDialog(this, DisclaimerDialog.class.getCanonicalName());
            }
        }

        displayAlertToast();

    }

    /**
     * Starts from the monitoring text and appends one line per problem. On wifi with no known
     * location, the toast has three lines. On cellular with a location, nothing is added and no
     * toast is shown.
     */
    protected void displayAlertToast(){
        boolean displayToast = false;
        String toastMessage = monitorActivationString;
        // on wifi, ask to activate cellular
        switch (SystemMetricHelper.getNetWorkFamily()){
            case wifiFamily:
                toastMessage = toastMessage + "\n" + cellularActivationString;
                displayToast = true;
                break;
            default:
                break;
        }
        // A null last location string counts as no GPS fix yet.
        if(QosiApp.lastLocationString == null){
            toastMessage = toastMessage + "\n" + gpsActivationString;
           displayToast = true;
        }
        if(displayToast){
            Toast toast = Toast.makeText(this, toastMessage, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Every handled id returns true so the item is shown as selected. Unknown ids return false
        // and leave the selection unchanged.
        switch (item.getItemId()) {
            case R.id.navigation_1: {
                HomeTabHistoryFragment historyTabFragment = new HomeTabHistoryFragment();
                FragmentUtil.replaceNavFragment(getSupportFragmentManager(), historyTabFragment, HomeTabHistoryFragment.class.getCanonicalName());
                return true;
            }
            case R.id.navigation_2: {
                // With locale language "fr", the formatted query carries "FR" after its prefix.
                WebViewUniqueFragment webViewFragment = WebViewUniqueFragment.newInstance(
                        String.format("https://barometer.example/?settings=partner%s&page=City&lang=partner%s&5G=visible",
                                code, DataUtil.getCurrentLocale(this).getLanguage().toUpperCase()));
                FragmentUtil.replaceNavFragment(getSupportFragmentManager(), webViewFragment, WebViewUniqueFragment.class.getCanonicalName());
                return true;
            }
            case R.id.navigation_3: {
                HomeTabTestFragment testTabFragment = new HomeTabTestFragment();
                FragmentUtil.replaceNavFragment(getSupportFragmentManager(), testTabFragment, HomeTabTestFragment.class.getCanonicalName());
                return true;
            }
            case R.id.navigation_4: {
                WebViewUniqueFragment webViewUniqueFragment = WebViewUniqueFragment.newInstance(
                        String.format("https://partner.example/partner/?settings=partner%s&lang=partner%s&5G=visible",
                                code, DataUtil.getCurrentLocale(this).getLanguage().toUpperCase()));
                FragmentUtil.replaceNavFragment(getSupportFragmentManager(), webViewUniqueFragment, WebViewUniqueFragment.class.getCanonicalName());
                return true;
            }
            case R.id.navigation_5: {
                // Both branches register the fragment under the same tag, HomeTabAboutFragment's
                // canonical name, whichever class is shown.
                if (getResources().getString(R.string.is_true).contentEquals(termsAndPolicy)) {
                    EuroConsumersAboutFragment euroConsumersAboutFragment = new EuroConsumersAboutFragment();
                    FragmentUtil.replaceNavFragment(getSupportFragmentManager(), euroConsumersAboutFragment, HomeTabAboutFragment.class.getCanonicalName());
                }
                else
                {
                    EuroConsumersAboutNoTermsFragment euroConsumersAboutBottomNoTermsFragment = new EuroConsumersAboutNoTermsFragment();
                    FragmentUtil.replaceNavFragment(getSupportFragmentManager(), euroConsumersAboutBottomNoTermsFragment, HomeTabAboutFragment.class.getCanonicalName());
                }
                return true;
            }
            default:
                break;
        }
        return false;
    }

    @OnClick(R.id.inc_toolbar_with_center_logo_image)
    public void onHeaderClick() {
        // Pre-increment: taps one to nine return early, the tenth reaches the dialog, and the
        // reset means the next dialog needs ten more.
        if(++unlock_counter< UNLOCK_INFO_POPUP_COUNT)
            return;

        unlock_counter = 0;

        // Built once and captured by the copy button, so the clipboard gets exactly the text the
        // dialog shows.
        final String infosMessage = buildInfosMessage();
        new AlertDialog.Builder(this)
                .setTitle("Technical informations")
                .setMessage(infosMessage)
                .setPositiveButton("Copy to clipboard", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", infosMessage);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getApplicationContext(), "Infos added to clipboard.", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    /**
     * Builds a text of labelled lines from the metrics manager and app version. A
     * QSGenericException discards any partial text and returns "", so the dialog then shows an
     * empty message.
     */
    private String buildInfosMessage(){
        String infoMessageBuilder = "";
        try {
            QSSystemMetricsManager qsSystemMetricsManager = QSSystemMetricsManager.getInstance();

            infoMessageBuilder += "UUID : \n" + qsSystemMetricsManager.getQsDeviceData().getTelephonyManagerDeviceId().toString();
            infoMessageBuilder += "\nApplication Version : \n" + QOSI.getAppVersionName();
            infoMessageBuilder += "\nOS Version : \n" + qsSystemMetricsManager.getQsDeviceData().getBuildOsVersionRelease();
            infoMessageBuilder += "\nBrand : \n" + qsSystemMetricsManager.getQsDeviceData().getBuildBRAND();
            infoMessageBuilder += "\nModel : \n" + qsSystemMetricsManager.getQsDeviceData().getBuildMODEL();
            infoMessageBuilder += "\nProduct : \n" + qsSystemMetricsManager.getQsDeviceData().getBuildPRODUCT();

        } catch (QSGenericException e) {
            return "";
        }
        return  infoMessageBuilder;
    }

}
