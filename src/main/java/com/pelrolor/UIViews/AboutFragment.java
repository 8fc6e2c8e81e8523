/*
 * Shows the page named by the about_url string resource in a JavaScript-enabled WebView and
 * registers itself with MainActivity as back handler, so back returns to the home fragment. The
 * header button toggles the navigation drawer.
 */
package com.pelrolor.UIViews;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelrolor.euroconsumers.R;

 public class AboutFragment extends Fragment implements OnClickListener,BackHandler {
	
	String url;
	WebView webView;
	Resources resources;
	
	/**
	 * No arguments are stored; the factory only returns a new instance.
	 */
	public static AboutFragment newInstance() {
		AboutFragment fragment = new AboutFragment();

		return fragment;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_fragment, container, false);
		view.findViewById(R.id.navigationDrawerButton).setOnClickListener(this);
		
		resources = getActivity().getResources();
		this.url = resources.getString(R.string.about_url);
		webView = (WebView) view.findViewById(R.id.aboutWebView);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new AboutWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		// The page loads asynchronously in the WebView; the back-handler registration that follows
		// repeats on every view creation and casts the host directly to MainActivity.
		webView.loadUrl(url);
		((MainActivity)getActivity()).setBackHandler((BackHandler) this);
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

	@Override
	public void handleBack() {
		if (this.getActivity() instanceof MainActivity)
			((MainActivity) this.getActivity()).showHomeFragment();
	}
}
