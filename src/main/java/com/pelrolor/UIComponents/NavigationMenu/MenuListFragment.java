/*
 * Builds the navigation drawer's list of icon entries from string resources and maps taps on list
 * positions to new fragments shown through MainActivity. Entries are created in onActivityCreated,
 * and their order must match the position switch in onListItemClick; the logo image in the header
 * opens the home fragment instead. Two disclaimer entries are added only when the use_disclaimer
 * string equals "true".
 */
package com.pelrolor.UIComponents.NavigationMenu;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelrolor.UIViews.AboutFragment;
import com.pelrolor.UIViews.CellIdMapFragment;
import com.pelrolor.UIViews.DisclaimerPolicyFragment;
import com.pelrolor.UIViews.DisclaimerTermFragment;
import com.pelrolor.UIViews.FullTestFragment;
import com.pelrolor.UIViews.HistoryFragment;
import com.pelrolor.UIViews.HomeFragment;
import com.pelrolor.UIViews.MainActivity;
import com.pelrolor.UIViews.SpeedTestFragment;
import com.pelrolor.UIViews.TopOperatorFragment;
import com.pelrolor.euroconsumers.R;

import java.util.ArrayList;

public class MenuListFragment extends ListFragment implements
        View.OnClickListener {

	public ArrayList<MenuEntry> menuEntries;
	private MenuListAdapter adapter;
	Resources resources;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_list, null);
		view.findViewById(R.id.logoAssoImageView).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		resources = getActivity().getResources();
		
		menuEntries = new ArrayList<MenuEntry>();
		// Order here defines list positions 0 to 5, plus 6 and 7 when disclaimers are on;
		// inserting or reordering an entry requires changing onListItemClick to match.
		menuEntries.add(new IconMenuEntry(this, resources.getString(R.string.menu_full_test) , R.drawable.fulltest_picto));
		menuEntries.add(new IconMenuEntry(this, resources.getString(R.string.menu_speed_test), R.drawable.speedtest_picto));
		menuEntries.add(new IconMenuEntry(this, resources.getString(R.string.menu_history), R.drawable.history_picto));
		menuEntries.add(new IconMenuEntry(this, resources.getString(R.string.menu_topop), R.drawable.map_menu));

		menuEntries.add(new IconMenuEntry(this, resources.getString(R.string.menu_cell_id_map), R.drawable.ic_4g));
        menuEntries.add(new IconMenuEntry(this, resources.getString(R.string.menu_about), R.drawable.help_picto));
        // The flag is a string resource compared with the literal "true", so any other text,
        // including "True", leaves the list at six entries.
        if (resources.getString(R.string.use_disclaimer).equals("true")){
            menuEntries.add(new IconMenuEntry(this, resources.getString(R.string.menu_term), R.drawable.about_menu));
            menuEntries.add(new IconMenuEntry(this, resources.getString(R.string.menu_policy), R.drawable.about_menu));
        }

		adapter = new MenuListAdapter(this, getActivity(), menuEntries);
		setListAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logoAssoImageView:
			HomeFragment fragment = new HomeFragment();
			if (getActivity() instanceof MainActivity)
			((MainActivity)getActivity()).showFragment(fragment);
			break;

		default:
			break;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Fragment fragment = null;
		// Positions follow the order entries were added in onActivityCreated; with disclaimers off
		// only 0 to 5 occur.
		switch (position) {
		case 0:
			fragment = FullTestFragment.newInstance(new Bundle());
			break;
		case 1:
			fragment = SpeedTestFragment.newInstance(new Bundle());
			break;
		case 2:
			fragment = HistoryFragment.newInstance();
			break;
		case 3:
			fragment =TopOperatorFragment.newInstance();
			break;
		case 4:
			fragment =CellIdMapFragment.newInstance();
			break;
        case 5:
            fragment =AboutFragment.newInstance();
            break;
        case 6:
            fragment =DisclaimerTermFragment.newInstance();
            break;
        case 7:
            fragment =DisclaimerPolicyFragment.newInstance();
            break;
        // Position 8 yields a fragment only when both the disclaimer string and the activeContact
        // boolean are set; otherwise fragment stays null and no navigation happens.
        case 8:
            if (resources.getString(R.string.use_disclaimer).equals("true") && resources.getBoolean(R.bool.activeContact)) {
                fragment =DisclaimerPolicyFragment.newInstance();
            }
            break;
		
		
		// Any other position falls back to the about page.
		default:
			fragment = AboutFragment.newInstance();
			break;

		}
		
		if (fragment != null) {
			navigateTo(fragment);
		}
	}

	/**
	 * Navigation is silently skipped when the fragment is detached or hosted by another activity
	 * type.
	 */
	private void navigateTo(Fragment fragment) {
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			MainActivity activity = (MainActivity) getActivity();
			activity.showFragment(fragment);
		}
	}

}
