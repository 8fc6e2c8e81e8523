/*
 * Shows a web page about operators, built from this device's details. On view creation it reads
 * device properties from AppSettings, packs them into a JSON object and appends its text to a URL
 * taken from resources. It then loads that URL into a WebView with JavaScript enabled. The
 * fragment registers itself with MainActivity as the HomeListener, and the drawer button toggles
 * MainActivity's navigation drawer.
 */
package com.pelrolor.UIViews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelrolor.JobClass.AppSettings;
import com.pelrolor.JobClass.DeviceInfo;
import com.pelrolor.euroconsumers.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TopOperatorFragment extends Fragment implements View.OnClickListener, HomeListener {
	String			url;
	DeviceInfo		deviceInfo;
	JSONObject		deviceJson;
	WebView			webView;

	public static TopOperatorFragment newInstance() {
		return new TopOperatorFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppSettings appSettings = AppSettings.getInstance(getActivity());
		View view = inflater.inflate(R.layout.top_operator_fragment, container, false);
		view.findViewById(R.id.navigationDrawerButton).setOnClickListener(this);
		((MainActivity) getActivity()).setBackHandler((HomeListener) this);
		
		// The OS version is passed as text, converted from the int that AppSettings returns.
		deviceInfo = new DeviceInfo(appSettings.getDeviceType(),appSettings.getImei(),appSettings.getBrand(),appSettings.getModel(),appSettings.getDevice(),appSettings.getDeviceSpecs(),Integer.toString(appSettings.getOsVersion()),appSettings.getProduct());

		// If a put throws, the error is ignored and the URL is built from the keys added so far.
		try {
			deviceJson = new JSONObject();
			deviceJson.put("typ", deviceInfo.getType());
			deviceJson.put("osV", deviceInfo.getOsVersion());
			deviceJson.put("ime", deviceInfo.getImei());
			deviceJson.put("brd", deviceInfo.getBrand());
			deviceJson.put("dev", deviceInfo.getDevice());
			deviceJson.put("mdl", deviceInfo.getModel());
			deviceJson.put("pdt", deviceInfo.getProduct());
			deviceJson.put("dvS", deviceInfo.getDeviceSpecs());
			deviceJson.put("usA", deviceInfo.getUserAgent());
		} catch (JSONException e) {

		}
		
		// The JSON text is appended as is to the end of the resource URL.
		url = getActivity().getResources().getString(R.string.top_operator_url)+deviceJson.toString();
		
		webView = (WebView) view.findViewById(R.id.topOperatorWebView);
		webView.setWebChromeClient(new WebChromeClient());
		// The client receives this fragment so it can call back into it while pages load.
		webView.setWebViewClient(new OperatorWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.navigationDrawerButton:
			// The type check skips the call when the host is not MainActivity.
			if (getActivity() instanceof MainActivity) {
				((MainActivity) getActivity()).getJobController().toggleNavigationDrawer();
			}
			break;
		}
	}

	@Override
	public void openNavigationDrawer() {
		// When MainActivity calls this HomeListener method, it switches to the home fragment
		// instead of opening the drawer.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).showHomeFragment();
		}
	}
}
