/*
 * Builds a JSON object of a language code and cell and location readings taken from the
 * AppSettings singleton, appends it as a query parameter to a fixed endpoint, and shows the result
 * in a JavaScript-enabled WebView. Like the other web pages it toggles the drawer from its header
 * and sends back presses to the home fragment.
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

import com.pelrolor.JobClass.AppSettings;
import com.pelrolor.euroconsumers.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CellIdMapFragment extends Fragment implements OnClickListener,
		BackHandler {

	String url;
	WebView webView;
	AppSettings cellInfo;
	JSONObject params;
	Resources resources;

	public static CellIdMapFragment newInstance() {
		CellIdMapFragment fragment = new CellIdMapFragment();

		return fragment;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cell_id_map_fragment, container,
				false);
		view.findViewById(R.id.navigationDrawerButton)
				.setOnClickListener(this);

		resources = getActivity().getResources();
		cellInfo = AppSettings.getInstance(getActivity());
		// A JSONException is ignored; since params is created before the first put, the URL is
		// still built from whichever fields were added before the failure.
		try {
			params = new JSONObject();
			params.put("lang", resources.getString(R.string.code_benchmark));
			// idM is the same 22 on every request, unlike the other fields, which come from
			// resources or settings.
			params.put("idM", 22);
			params.put("ccg", cellInfo.getCcg());
			params.put("longitude", cellInfo.getLongitude());
			params.put("latitude", cellInfo.getLatitude());
			params.put("mMs", cellInfo.getMMs());
			params.put("mMn", cellInfo.getMMn());
		} catch (JSONException e1) {
		}

		// The whole object becomes one json query value in insertion order, e.g.
		// json={"lang":...,"idM":22,...}.
		url = "https://api.mobilebench.example/cellid.php?json="+params.toString();
		webView = (WebView) view.findViewById(R.id.CellIdMapWebView);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new CellIdMapWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		((MainActivity) getActivity()).setBackHandler((BackHandler) this);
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
