/*
 * Holds the pager state shared by the test result tabs: the cycle shown, whether it was a full
 * test, whether it came from history, and the tab strip to adjust. The base serves four pages and
 * supplies no fragment of its own. SectionsPagerAdapter overrides getItem, getCount and
 * getModifiedTabLayout.
 */
package qosi.fr.usingqosiframework.test.result.viewpager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import melnenix.Database.room.Entities.QSCycle;

public class BaseSectionPagerAdapter extends FragmentPagerAdapter {

    public boolean isFullTest = true;

    protected boolean isFromHistory = false;

    protected QSCycle mQsCycle;

    TabLayout mTabLayout;
    
    public BaseSectionPagerAdapter(FragmentManager fm, QSCycle qsCycle) {
        super(fm);
        mQsCycle = qsCycle;
    }

    public void setmTabLayout(TabLayout mTabLayout) {
        this.mTabLayout = mTabLayout;
    }

    public void setFromHistory(boolean fromHistory) {
        isFromHistory = fromHistory;
    }

    public TabLayout getModifiedTabLayout() {
        return this.mTabLayout;
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 4;
    }



}
