/*
 * Picks the result tab fragments for a test cycle and falls back to the collector's last cycle
 * when none is given. The scenario type decides between a four-page full-test layout and a
 * three-page layout without the level page, and getModifiedTabLayout trims the tab strip to match.
 */
package qosi.fr.usingqosiframework.test.result.viewpager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import qosi.fr.usingqosiframework.test.result.detail.TestTabDetailFragment;
import qosi.fr.usingqosiframework.test.result.explaination.TestTabExplanationFragment;
import qosi.fr.usingqosiframework.test.result.level.TestTabLevelFragment;
import qosi.fr.usingqosiframework.test.result.result.TestTabResultFragment;

import melnenix.Collector.QSDataCollector;
import melnenix.Database.room.Entities.QSCycle;
import melnenix.TestModule.Model.QSScenarioType;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends BaseSectionPagerAdapter {

    public SectionsPagerAdapter(FragmentManager fm, QSCycle qsCycle) {
        super(fm, qsCycle);
        if (qsCycle == null) {
            mQsCycle = QSDataCollector.INSTANCE.getLastCycle();
        }
        // If the cycle or its scenario is unknown, isFullTest keeps the base default of true, and
        // the pager shows four pages.
        if (mQsCycle != null && mQsCycle.getScenario() != null)
            isFullTest = (mQsCycle.getScenario().getType() == QSScenarioType.FULLTEST);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position past the last named one falls through to the explanation page. For example,
        // in the three-page layout position 1 gives the detail page and position 2 the explanation
        // page.
        if (isFullTest) {
            if (position == 0) {
                return TestTabResultFragment.newInstance(mQsCycle);
            } else if (position == 1) {
                return TestTabLevelFragment.newInstance(mQsCycle);
            } else if (position == 2) {
                return TestTabDetailFragment.newInstance(mQsCycle);
            } else {
                return TestTabExplanationFragment.newInstance(mQsCycle);
            }

        } else {
            if (position == 0) {
                return TestTabResultFragment.newInstance(mQsCycle);
            } else if (position == 1) {
                return TestTabDetailFragment.newInstance(mQsCycle);
            } else {
                return TestTabExplanationFragment.newInstance(mQsCycle);
            }
        }

    }

    @Override
    public int getCount() {
        return isFullTest ? 4 : 3;
    }

    @Override
    public TabLayout getModifiedTabLayout() {
        // setmTabLayout must be called first. Index 1 holds the level tab in the full layout, so
        // removing it leaves three tabs that line up with the three pages.
        if (!isFullTest) {
            mTabLayout.removeTabAt(1);
        }
        return mTabLayout;
    }
}
