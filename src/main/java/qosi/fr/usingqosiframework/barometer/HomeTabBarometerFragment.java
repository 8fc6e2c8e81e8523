/*
 * Fills the inherited tab host with two web tabs, a podium page and a city map page, each given a
 * fixed URL through the extra_web_url bundle key. A private helper gathers device and location
 * details from the QOSI system metrics manager into a JSON string. That string holds the locale's
 * country, a fixed idM of 2, the SIM country, GPS longitude and latitude, and the SIM and network
 * operators.
 */
package qosi.fr.usingqosiframework.barometer;

import android.os.Bundle;
import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.base.BaseSimpleTopTabhostFragment;
import qosi.fr.usingqosiframework.ui.WebViewUniqueFragment;
import qosi.fr.usingqosiframework.util.TabhostUtil;

import melnenix.QOSI;
import melnenix.SystemMetrics.QSSystemMetricsManager;
import melnenix.TestModule.Model.Exceptions.QSGenericException;

public class HomeTabBarometerFragment extends BaseSimpleTopTabhostFragment {

    @Override
    protected void initDatas() {
        Bundle params0 = new Bundle();
        // The URL is stored exactly as written; no String.format is applied here, so the %s
        // markers reach the web fragment unchanged.
        params0.putString("extra_web_url", "https://partner.speedmark.example/acme/?settings=acme%s&lang=acme%s&5G=visible");
        TabhostUtil.setNewTextTab(getContext(), fragmentTabHost, "tab_spec_barometer_podium",
                R.string.tab_title_podium, WebViewUniqueFragment.class, params0);

        Bundle params1 = new Bundle();
        params1.putString("extra_web_url", "https://barometer.speedmark.example/?settings=acme%s&page=City&lang=acme%s&5G=visible");
        TabhostUtil.setNewTextTab(getContext(), fragmentTabHost, "tab_spec_barometer_map",
                R.string.tab_title_map, WebViewUniqueFragment.class, params1);
    }

    private String getExtraJsonParam() {
        // Starts empty so any failure path returns "" instead of a partial object.
        String json = "";
        try {
            QSSystemMetricsManager qsSystemMetricsManager = QSSystemMetricsManager
                    .getInstance(melnenix.QOSI.getApplicationContext());
            JSONObject obj=new JSONObject();
            // The "lang" key takes the default locale's country, not its language, lower-cased:
            // en_US gives "us".
            obj.put("lang",Locale.getDefault().getCountry().toLowerCase());
            obj.put("idM",2);
            obj.put("ccg",qsSystemMetricsManager.getQsDeviceData().getTelephonyManagerSimCountryIso());
            obj.put("longitude",qsSystemMetricsManager.getQsgpsData().getLongitude());
            obj.put("latitude",qsSystemMetricsManager.getQsgpsData().getLatitude());
            obj.put("mMs",qsSystemMetricsManager.getQsDeviceData().getTelephonyManagerSimOperator());
            obj.put("mMn",qsSystemMetricsManager.getQsDeviceData().getTelephonyManagerNetworkOperator());
            // Only reached if every getter and put succeeded, so the JSON is either complete or
            // absent.
            json = obj.toString();
        } catch (JSONException e) {
            Log.e("Barometer", "unable to generate json string :" + (e != null ? e.getMessage() : " unknown exception"));
            json = "";
        } catch (QSGenericException e) {
            Log.e("Barometer", "unable to generate json string :" + (e != null ? e.getMessage() : " unknown exception"));
            json = "";
        }
        return json;
    }
}
