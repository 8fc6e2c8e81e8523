/*
 * Binds the running-test layout with ButterKnife, labels it with a name built from the intent
 * extras, and adds the test fragment under a fixed tag only when the fragment manager does not
 * already hold one. The back key and a finishing onDestroy both look the fragment up by that tag
 * and stop its run before the screen goes away. The ButterKnife binding is released last, just
 * before super.onDestroy.
 */
package qosi.fr.usingqosiframework.test.running;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import qosi.fr.qosiui.Test.View.QSBitrateView;
import qosi.fr.qosiui.Test.View.QSRadialBitrateView;
import qosi.fr.qosiui.Test.View.QSScenarioTimelineView;
import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.data.model.test.DriveTestOptions;

/**
 * The running-test screen (Navigator.startTestProcess): its extras are "param_scenario_type"
 * ("extra_full_test", "extra_speed_test" or "extra_drive_test"), "param_drive_scenario_type" and
 * "param_drive_test" (DriveTestOptions) for a drive test. It names the test and hosts
 * TestScenarioFragment in mEmbeddedLayout, which asks the usage and runs the test. Back stops the
 * run and closes the screen.
 */
public class TestScenarioActivity extends AppCompatActivity {

    /**
     * The fragment is added and found again under this tag; as the class's canonical name it stays
     * the same on every recreation.
     */
    public static final String FRAGMENT_TAG = TestScenarioFragment.class.getCanonicalName();

    @BindView(R.id.embedded_layout_for_test)
    RelativeLayout mEmbeddedLayout;
    @BindView(R.id.id_video_progressbar)
    ProgressBar mProgressBar;
    @BindView(R.id.id_average_mbps)
    TextView mAverageMbps;
    @BindView(R.id.id_average_bitrate_unit)
    TextView mAverageBitrateUnit;
    @BindView(R.id.id_wait_between_test_tv)
    TextView mPleaseWait;
    @BindView(R.id.id_elapsed_time)
    TextView mElapsedTime;
    @BindView(R.id.id_current_mbps)
    TextView mCurrentMbps;
    @BindView(R.id.id_testname_optional)
    TextView testNameOptional;
    @BindView(R.id.id_current_icon)
    ImageView mCurrentActionIcon;
    @BindView(R.id.id_timelineview)
    QSScenarioTimelineView mTimelineView;
    @BindView(R.id.id_bitrate_gauge_view)
    QSRadialBitrateView mGaugeView;
    @BindView(R.id.instant_bitrate)
    QSBitrateView mInstantBitrateView;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_scenario);
        // Binding must come after setContentView, because the views are looked up in the content
        // just set; the Unbinder is kept for onDestroy.
        unbinder = ButterKnife.bind(this);

        if (testNameOptional != null) {
            testNameOptional.setText(testName());
        }

        // After a recreation the fragment manager restores the fragment itself.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            // commitNow runs the transaction at once, so getTestFragment can find the fragment as
            // soon as onCreate returns.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.embedded_layout_for_test, TestScenarioFragment.newInstance(), FRAGMENT_TAG)
                    .commitNow();
        }
    }

    /** "Full test", "Speed test", or "Drive test · <its type> × <count>" from the extras. */
    private String testName() {
        // A missing extra gives null here, and null falls through to the full-test name below.
        String type = getIntent().getStringExtra("param_scenario_type");
        if ("extra_drive_test".equals(type)) {
            String driveType = getIntent().getStringExtra("param_drive_scenario_type");
            // Only "extra_speed_test" gives the speed label for the second part; any other drive
            // type, null included, gives the full label.
            String name = getString(R.string.button_test_drive) + " · "
                    + getString("extra_speed_test".equals(driveType) ? R.string.button_test_speed : R.string.button_test_full);
            DriveTestOptions options = (DriveTestOptions) getIntent().getSerializableExtra("param_drive_test");
            if (options != null) {
                // Integer.MAX_VALUE marks an endless run and shows as a symbol instead of a
                // number; a count of 5 gives "<drive> · <speed> × 5".
                name += " × " + (options.getmTestCount() == Integer.MAX_VALUE ? "\u221E" : String.valueOf(options.getmTestCount()));
            }
            return name;
        }
        // An empty or absent type counts as a full test; any other unknown type is named as a
        // speed test.
        if (TextUtils.isEmpty(type) || "extra_full_test".equals(type)) {
            return getString(R.string.button_test_full);
        }
        return getString(R.string.button_test_speed);
    }

    public TestScenarioFragment getTestFragment() {
        // Null before the fragment is added, or when the tag holds a fragment of another type.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        return fragment instanceof TestScenarioFragment ? (TestScenarioFragment) fragment : null;
    }

    @Override
    public void onBackPressed() {
        TestScenarioFragment fragment = getTestFragment();
        if (fragment != null) {
            // The run is stopped before super.onBackPressed finishes the screen, while the
            // fragment is still attached; stopTest does nothing if no run is in progress.
            fragment.stopTest();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A screen closed for good (not recreated) takes its run with it.
        if (isFinishing()) {
            TestScenarioFragment fragment = getTestFragment();
            if (fragment != null) {
                fragment.stopTest();
            }
        }
        // Nulling the Unbinder after unbinding keeps the view bindings from being released twice.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
