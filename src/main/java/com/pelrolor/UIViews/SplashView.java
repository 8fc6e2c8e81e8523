/*
 * Prepares app state on launch, then hands off to the next screen after a two-second delay. It
 * hides or dims the system bars and shows the app version. It then stores the current device
 * traffic counters as baselines and folds the last session's byte counts into the running and
 * monthly totals. It also clears the monthly totals at a new month and decides whether external
 * data should be refreshed today. All state is read and written through AppUtils preferences, so
 * the order of the steps below matters.
 */
package com.pelrolor.UIViews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.pelrolor.Utils.AppUtils;
import com.pelrolor.euroconsumers.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SplashView extends Activity {

	/**
	 * Starts false and becomes true only in onBackPressed.
	 */
	boolean backPressed;

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off HTTP keep-alive for the whole process before any network work starts.
		System.setProperty("http.keepAlive", "false");
		
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// API 11 to 13 only dims the system bars, API 14 and up hides the navigation bar, and
		// older versions are left unchanged.
		if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB && currentapiVersion < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		} else if (currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

		setContentView(R.layout.splash);

		TextView versionNumber = (TextView) findViewById(R.id.versionNumber);

		try {
			// If the package lookup fails, the label keeps whatever text the layout gives it.
			versionNumber.setText("v " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// -998 marks traffic counters that could not be read
		long rx_starting_value, rx_cellular_starting_value, rx_wifi_starting_value;
		long tx_starting_value, tx_cellular_starting_value, tx_wifi_starting_value;
		try {
			rx_starting_value = TrafficStats.getTotalRxBytes();
			tx_starting_value = TrafficStats.getTotalTxBytes();
			rx_cellular_starting_value = TrafficStats.getMobileRxBytes();
			tx_cellular_starting_value = TrafficStats.getMobileTxBytes();
			// The wifi figure is derived as total minus mobile, so a total of 5000 with mobile at
			// 1200 gives 3800. The -998 marker is used only when a call throws; other return
			// values are stored as they come.
			rx_wifi_starting_value = (TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes());
			tx_wifi_starting_value = (TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes());
		} catch (Exception e) {
			rx_starting_value = -998;
			tx_starting_value = -998;
			rx_cellular_starting_value = -998;
			tx_cellular_starting_value = -998;
			rx_wifi_starting_value = -998;
			tx_wifi_starting_value = -998;
		}

		// These baselines are overwritten on every launch, unlike the start date below.
		AppUtils.putLong(this, "RX_starting_value", rx_starting_value);
		AppUtils.putLong(this, "TX_starting_value", tx_starting_value);

		AppUtils.putLong(this, "RX_cellular_starting_value", rx_cellular_starting_value);
		AppUtils.putLong(this, "TX_cellular_starting_value", tx_cellular_starting_value);

		AppUtils.putLong(this, "RX_wifi_starting_value", rx_wifi_starting_value);
		AppUtils.putLong(this, "TX_wifi_starting_value", tx_wifi_starting_value);

		// The date is written only while the key is still empty, so it keeps the first launch's
		// day in two-digit day/month/year form.
		if (AppUtils.getString(this, "date_starting_value", "").equals("")) {
			SimpleDateFormat date_format = new SimpleDateFormat("dd/MM/yy");
			Calendar cal = Calendar.getInstance();
			AppUtils.putString(this, "date_starting_value", date_format.format(cal.getTime()));
		}

		// The stored totals are read before any of the session folds below, which add the session
		// amount to these values.
		long saved_RX_consumed = AppUtils.getLong(this, "saved_RX_consumed", 0L);
		long saved_TX_consumed = AppUtils.getLong(this, "saved_TX_consumed", 0L);
		long month_saved_RX_consumed = AppUtils.getLong(this, "month_saved_RX_consumed", 0L);
		long month_saved_TX_consumed = AppUtils.getLong(this, "month_saved_TX_consumed", 0L);

		long saved_RX_cellular_consumed = AppUtils.getLong(this, "saved_RX_cellular_consumed", 0L);
		long saved_TX_cellular_consumed = AppUtils.getLong(this, "saved_TX_cellular_consumed", 0L);
		long month_saved_RX_cellular_consumed = AppUtils.getLong(this, "month_saved_RX_cellular_consumed", 0L);
		long month_saved_TX_cellular_consumed = AppUtils.getLong(this, "month_saved_TX_cellular_consumed", 0L);

		long saved_RX_wifi_consumed = AppUtils.getLong(this, "saved_RX_wifi_consumed", 0L);
		long saved_TX_wifi_consumed = AppUtils.getLong(this, "saved_TX_wifi_consumed", 0L);
		long month_saved_RX_wifi_consumed = AppUtils.getLong(this, "month_saved_RX_wifi_consumed", 0L);
		long month_saved_TX_wifi_consumed = AppUtils.getLong(this, "month_saved_TX_wifi_consumed", 0L);

		// Only a positive session count is folded. For example, saved 10000 and session 2500
		// become saved 12500, the monthly total gains 2500, and the session count resets to 0 so
		// it is not added again.
		if (AppUtils.getLong(this, "session_RX_consumed", 0L) > 0) {
			AppUtils.putLong(this, "saved_RX_consumed", saved_RX_consumed + AppUtils.getLong(this, "session_RX_consumed", 0L));
			AppUtils.putLong(this, "month_saved_RX_consumed", month_saved_RX_consumed + AppUtils.getLong(this, "session_RX_consumed", 0L));
			AppUtils.putLong(this, "session_RX_consumed", 0L);
		}
		if (AppUtils.getLong(this, "session_TX_consumed", 0L) > 0) {
			AppUtils.putLong(this, "saved_TX_consumed", saved_TX_consumed + AppUtils.getLong(this, "session_TX_consumed", 0L));
			AppUtils.putLong(this, "month_saved_TX_consumed", month_saved_TX_consumed + AppUtils.getLong(this, "session_TX_consumed", 0L));
			AppUtils.putLong(this, "session_TX_consumed", 0L);
		}

		if (AppUtils.getLong(this, "session_RX_cellular_consumed", 0L) > 0) {
			AppUtils.putLong(this, "saved_" + "RX_cellular_consumed", AppUtils.getLong(this, "session_RX_cellular_consumed", 0L) + saved_RX_cellular_consumed);
			AppUtils.putLong(this,
					"month_saved_" + "RX_cellular_consumed",
					AppUtils.getLong(this, "session_RX_cellular_consumed", 0L) + month_saved_RX_cellular_consumed);
			AppUtils.putLong(this, "session_" + "RX_cellular_consumed", 0L);
		}
		if (AppUtils.getLong(this, "session_TX_cellular_consumed", 0L) > 0) {
			AppUtils.putLong(this, "saved_" + "TX_cellular_consumed", AppUtils.getLong(this, "session_TX_cellular_consumed", 0L) + saved_TX_cellular_consumed);
			AppUtils.putLong(this,
					"month_saved_" + "TX_cellular_consumed",
					AppUtils.getLong(this, "session_TX_cellular_consumed", 0L) + month_saved_TX_cellular_consumed);
			AppUtils.putLong(this, "session_" + "TX_cellular_consumed", 0L);
		}

		if (AppUtils.getLong(this, "session_RX_wifi_consumed", 0L) > 0) {
			AppUtils.putLong(this, "saved_" + "RX_wifi_consumed", AppUtils.getLong(this, "session_RX_wifi_consumed", 0L) + saved_RX_wifi_consumed);
			AppUtils.putLong(this,
					"month_saved_" + "RX_wifi_consumed",
					AppUtils.getLong(this, "session_RX_wifi_consumed", 0L) + month_saved_RX_wifi_consumed);
			AppUtils.putLong(this, "session_" + "RX_wifi_consumed", 0L);
		}
		if (AppUtils.getLong(this, "session_TX_wifi_consumed", 0L) > 0) {
			AppUtils.putLong(this, "saved_" + "TX_wifi_consumed", AppUtils.getLong(this, "session_TX_wifi_consumed", 0L) + saved_TX_wifi_consumed);
			AppUtils.putLong(this,
					"month_saved_" + "TX_wifi_consumed",
					AppUtils.getLong(this, "session_TX_wifi_consumed", 0L) + month_saved_TX_wifi_consumed);
			AppUtils.putLong(this, "session_" + "TX_wifi_consumed", 0L);
		}

		// The flag stops the reset from repeating on later launches while isNewMonth still holds.
		// Only the overall monthly RX and TX totals are zeroed; the cellular and wifi monthly
		// totals are left as they are.
		if (AppUtils.isNewMonth()
				&& AppUtils.getBoolean(SplashView.this,
						"month_conso_is_already_reset",
						false) == false) {
			AppUtils.putBoolean(SplashView.this,
					"month_conso_is_already_reset",
					true);
			AppUtils.putLong(SplashView.this, "month_saved_RX_consumed", 0L);
			AppUtils.putLong(SplashView.this, "month_saved_TX_consumed", 0L);

		}

		long lastUpdate = AppUtils.getLong(this, "last_update_time", 0L);

		// Today at 00:00:00.000 local time.
		Calendar indexTime = new GregorianCalendar();
		indexTime.set(Calendar.HOUR_OF_DAY, 0);
		indexTime.set(Calendar.MINUTE, 0);
		indexTime.set(Calendar.SECOND, 0);
		indexTime.set(Calendar.MILLISECOND, 0);

		// The value stored below is the next midnight, so it stays ahead of today's midnight until
		// the day changes. A launch at 10:00 with no stored value sets the flag true and stores
		// tomorrow 00:00. A second launch that day sets it false. On the next day the stored value
		// equals midnight, is not greater, and sets the flag true again.
		if (lastUpdate > indexTime.getTimeInMillis()) {
			AppUtils.putBoolean(this, "should_update_external_datas", false);
		} else {
			AppUtils.putBoolean(this, "should_update_external_datas", true);

			indexTime.add(Calendar.DAY_OF_MONTH, 1);
			AppUtils.putLong(this, "last_update_time", indexTime.getTimeInMillis());
		}
		
		// The Handler is created on the UI thread, so SplashNavigator runs there after 2000 ms and
		// is given this activity.
		new Handler().postDelayed(new SplashNavigator(SplashView.this), 2000);
	}

	@Override
	public void onBackPressed() {
		backPressed = true;
		super.onBackPressed();
	}
}
