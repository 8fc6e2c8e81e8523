/*
 * Loads the page named by the barometer_url string into a JavaScript-enabled WebView, toggles the
 * navigation drawer from the header button, and returns to the home fragment on back. It has no
 * newInstance factory and registers as back handler before the web content is set up.
 */
package com.pelrolor.UIViews;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelrolor.euroconsumers.R;

public class BarometerFragment extends Fragment implements OnClickListener,BackHandler {
	
	String url;
	WebView webView;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.barometer_fragment, container, false);
		view.findViewById(R.id.navigationDrawerButton).setOnClickListener(this);
		((MainActivity)getActivity()).setBackHandler((BackHandler) this);
		
		this.url = getActivity().getResources().getString(R.string.barometer_url);
		webView = (WebView) view.findViewById(R.id.barometerWebView);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new BarometerWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigationDrawerButton:
			if (getActivity() instanceof MainActivity) {
				((MainActivity) getActivity()).getNavigationMenu().toggle();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Back always leads to the home fragment, not to an earlier page in the WebView's history.
	 */
	@Override
	public void handleBack() {
		if (this.getActivity() instanceof MainActivity)
			((MainActivity) this.getActivity()).showHomeFragment();
	}
}
