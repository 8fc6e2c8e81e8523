package qosi.fr.usingqosiframework.test.result;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;

import melnenix.Database.room.Entities.QSCycle;
import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.test.result.viewpager.SectionsPagerAdapter;

/**
 * The result screen: tabs result, level, detail and explanation over a pager (SectionsPagerAdapter
 * drops the level tab for tests that are not full tests). After a live run it gets no extras and
 * shows the last stored cycle; from the history it gets the cycle in "extra_qscycle_bundle" and
 * "extra_from_history_bundle" = true.
 */
public class TestResultActivity extends AppCompatActivity {

    public static final String EXTRA_QSCYCLE = "extra_qscycle_bundle";
    public static final String EXTRA_FROM_HISTORY = "extra_from_history_bundle";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.test_result_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        QSCycle cycle = null;
        boolean fromHistory = false;
        if (getIntent().getExtras() != null) {
            Serializable extra = getIntent().getSerializableExtra(EXTRA_QSCYCLE);
            if (extra instanceof QSCycle) cycle = (QSCycle) extra;
            fromHistory = Boolean.TRUE.equals(getIntent().getSerializableExtra(EXTRA_FROM_HISTORY));
        }

        TabLayout tabLayout = findViewById(R.id.id_test_result_tablayout);
        ViewPager viewPager = findViewById(R.id.id_test_result_viewpager);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.test_result_tab_result));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.test_result_tab_level));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.test_result_tab_detail));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.test_result_tab_explanation));

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), cycle);
        mSectionsPagerAdapter.setFromHistory(fromHistory);
        mSectionsPagerAdapter.setmTabLayout(tabLayout);
        tabLayout = mSectionsPagerAdapter.getModifiedTabLayout();

        viewPager.setAdapter(mSectionsPagerAdapter);
        // every tab is built at once: the level tab asks the back end for its levels while the result shows
        viewPager.setOffscreenPageLimit(mSectionsPagerAdapter.getCount() - 1);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
