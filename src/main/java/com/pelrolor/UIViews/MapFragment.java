/*
 * Shows the page named by the map_url string resource in a WebView with JavaScript enabled.
 * MapWebViewClient receives this fragment. The fragment registers itself as MainActivity's back
 * handler, so Back returns to the home page.
 */
package com.pelrolor.UIViews;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelrolor.euroconsumers.R;

/**
 * Map Fragment that displays the map web page by embedding it in a WebView
 */
public class MapFragment extends Fragment implements View.OnClickListener, BackHandler {
	
	/** The WebView displaying the maps */
	WebView webView;
	
	/** The URL for the map view */
	String mapUrl;
	
	
	/** The Resources getter */
	Resources resources;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View layout = inflater.inflate(R.layout.map_fragment, container, false);
		
		View menuButton = layout.findViewById(R.id.navigationDrawerButton);
		menuButton.setOnClickListener(this);
		
		resources = m().getResources();
		mapUrl = resources.getString(R.string.map_url);
				
		webView = (WebView) layout.findViewById(R.id.MapWebView);
		
		webView.setWebChromeClient(new WebChromeClient() );
		webView.setWebViewClient(new MapWebViewClient(this) );
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(mapUrl);
		
		((MainActivity)m()).setBackHandler(this);
		return layout;
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.navigationDrawerButton:
			// The cast runs only when m() is a MainActivity; otherwise the click does nothing.
			if (m() instanceof MainActivity){
				((MainActivity)m()).i().b();
			}
			break;
		default : break;
		
		}
		
	}

	/**
	 * Back always shows a new HomeFragment and never steps back through the WebView's page
	 * history.
	 */
	@Override
	public void handleBack() {
		if (m() instanceof MainActivity){
				((MainActivity)m()).showHomeFragment();
		}
	
	}
	

}
