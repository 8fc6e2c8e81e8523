/*
 * Hosts the results history screen: a FragmentTabHost with a list tab (HistoryListFragment) and a
 * map tab (Map4gFragment), plus a header whose buttons open the drawer or return home.
 * onCreateView builds the tabs, styles both indicators and registers this fragment as
 * MainActivity's back handler, and handleBack also goes to the home fragment. f() drops the
 * tabHost reference once super.f() has run.
 */
package com.pelrolor.UIViews;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelrolor.euroconsumers.R;

public class HistoryFragment extends Fragment implements View.OnClickListener, BackHandler{
	static final String TAG = HistoryFragment.class.getSimpleName();

	private TextView titleView;
	FragmentTabHost tabHost;
	Button shareButton;

	String listTabTitle, mapTabTitle;
	boolean unusedFlag1 = false, unusedFlag2 = false, unusedFlag3 = false, unusedFlag4 = false, unusedFlag5 = false;

	CompoundButton.OnCheckedChangeListener checkedChangeListener = new HistoryCheckedChangeListener(this);

	public static HistoryFragment newInstance() {
		return new HistoryFragment();
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		
		View result = null;
		result = inflater.inflate(R.layout.results_history_fragment_layout, container, false);

		result.findViewById(R.id.navigationDrawerButton).setOnClickListener(this);
		result.findViewById(R.id.logoView).setOnClickListener(this);

		shareButton = (Button)result.findViewById(R.id.shareButton);
		m().runOnUiThread(new HistoryFragmentUiTask(this));	

		// The localized titles serve both as tab tags and as indicator text.
		listTabTitle = a(R.string.my_results_list);
		mapTabTitle = a(R.string.my_results_map);

		titleView = (TextView) result.findViewById(R.id.results_title);
		Typeface myTypeface = Typeface.createFromAsset(m().getAssets(),"fonts/Lato-Thin.ttf");
		titleView.setTypeface(myTypeface);

		tabHost = (FragmentTabHost) result.findViewById(R.id.tabhost);
		tabHost.setup(m(), p(), android.R.id.tabcontent);
		
		// add the tabs
		TabHost.TabSpec listTab = tabHost.newTabSpec(listTabTitle).setIndicator(listTabTitle);
		TabHost.TabSpec mapTab = tabHost.newTabSpec(mapTabTitle).setIndicator(mapTabTitle);
		// The list tab receives an empty Bundle, while the map tab gets null arguments.
		tabHost.addTab(listTab, HistoryListFragment.class, new Bundle());
		tabHost.addTab(mapTab, Map4gFragment.class, null);
		// The indicators are styled by child index, which relies on the list tab being added
		// before the map tab.
		tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_bg);
		((TextView)tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title)).setTextColor(m().getResources().getColor(R.color.default_text_color));
		tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.tab_bg);
		((TextView)tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title)).setTextColor(m().getResources().getColor(R.color.default_text_color));
		// The change listener is set only after both tabs exist.
		tabHost.setOnTabChangedListener(tabChangeListener);

		// Define the interface to handle the back press
		((MainActivity)m()).setBackHandler(this);

		return result;
	}
	
	/**
	 * When pressing the back button we go back to the home screen
	 */
	@Override
	public void handleBack() {
		// Back presses act only when the host is MainActivity; otherwise nothing happens.
		if(m() instanceof MainActivity)
			((MainActivity)m()).showHomeFragment();
	}

	/**
	 * Clears the tab host reference
	 */
	@Override
	public void f() {
		super.f();
		// tabHost is null after f(), so any later use must check it first.
		tabHost = null;
	}

	/** Fired when a view is clicked */
	@Override
	public void onClick(View clickedView) {
		// The drawer button calls b() on MainActivity's drawer, and the logo returns to the home
		// fragment; any other id is ignored.
		switch (clickedView.getId()) {

		// Navigation drawer button
		case R.id.navigationDrawerButton:
			if(m() instanceof MainActivity)
				((MainActivity)m()).getDrawer().b();
			break;

		case R.id.logoView:
			if(m() instanceof MainActivity)
				((MainActivity)m()).showHomeFragment();
			break;

		default:
			break;
		}
	}

	/** OnTabChangeListener will notify us when we change from "My results list" tab to "My results map" tab */
	TabHost.OnTabChangeListener tabChangeListener = new HistoryTabChangeListener(this);
}
