/*
 * Base home screen that sets the bottom-navigation layout, binds its content frame and navigation
 * view, and creates an activity-scoped monitoring view model, exposed through a getter. Between
 * onStart and onStop it is registered on the default EventBus. A LaunchTestActivityEvent is then
 * turned into a Bundle and starts the test scenario screen through Navigator, unless the
 * "autolaunch" preference is true.
 */
package qosi.fr.usingqosiframework.home;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.data.model.test.LaunchTestActivityEvent;
import qosi.fr.usingqosiframework.monitoring.BaseMonitoringViewModel;

import melnenix.Utils.MyUtils;

public abstract class BaseBottomHomeActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    // main content view ref
    @BindView(R.id.id_home_navigation_content)
    protected FrameLayout mContentView;

    // use bottom navigation view
    @BindView(R.id.id_home_bottom_navigation)
    protected BottomNavigationView navigation;

    /**
     * Assigned in onCreate after binding, so it is null before super.onCreate has run.
     */
    private BaseMonitoringViewModel monitoringViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_home);
        // Must follow setContentView so the annotated views exist. Subclasses can use navigation
        // and mContentView as soon as super.onCreate returns.
        ButterKnife.bind(this);

        monitoringViewModel = ViewModelProviders.of(this).get(BaseMonitoringViewModel.class);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events posted while the activity is stopped never
        // reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(LaunchTestActivityEvent launchTestActivityEvent) {
        // The preference defaults to false, so events trigger the test screen unless autolaunch
        // has been stored as true. The cast expects a Boolean value.
        if(!((Boolean)MyUtils.getPreference(this, "autolaunch", false))){
            Bundle testScenarioBundle = new Bundle();
            // The three event fields are passed as extras under these keys to the started screen.
            testScenarioBundle.putString("param_scenario_type", launchTestActivityEvent.mString);
            testScenarioBundle.putString("param_drive_scenario_type", launchTestActivityEvent.mScenarioType);
            testScenarioBundle.putSerializable("param_drive_test", launchTestActivityEvent.mDriveTestOptions);

            Navigator.startTestProcess(this, testScenarioBundle);
        }
    }


    /*
    * monitoring view model
    * */
    public BaseMonitoringViewModel getMonitoringViewModel() {
        return monitoringViewModel;
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly instead of running the default back handling.
        finish();
    }
}
