package qosi.fr.usingqosiframework.history;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.base.BaseSimpleTopTabhostFragment;
import qosi.fr.usingqosiframework.history.list.HistoryTabHistoryFragment;
import qosi.fr.usingqosiframework.history.map.HistoryTabMapFragment;
import qosi.fr.usingqosiframework.util.TabhostUtil;

/**
 * Bottom tab 1: the history, as two top tabs, the list of stored cycles (shown first) and their map.
 */
public class HomeTabHistoryFragment extends BaseSimpleTopTabhostFragment {

    public HomeTabHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    protected void initDatas() {
        TabhostUtil.setNewTextTab(getContext(), fragmentTabHost, HistoryTabHistoryFragment.class.getCanonicalName(),
            R.string.tab_title_history, HistoryTabHistoryFragment.class, null);
        TabhostUtil.setNewTextTab(getContext(), fragmentTabHost, HistoryTabMapFragment.class.getCanonicalName(),
            R.string.tab_title_map, HistoryTabMapFragment.class, null);
    }
}
