package qosi.fr.usingqosiframework.base;

import androidx.fragment.app.FragmentActivity;

import qosi.fr.usingqosiframework.monitoring.start.MonitoringStartFragment;
import qosi.fr.usingqosiframework.util.FragmentUtil;

/**
 * Base of the app's navigator (home.Navigator): the screens every flavour of the app opens the same way.
 */
public abstract class BaseNavigator {

    protected BaseNavigator() {
    }

    /**
     * Shows the monitoring start screen in the home content (monitoring.BaseMonitoringFragment calls it
     * when no monitoring runs). Nothing happens if the activity's state is already saved.
     */
    public static void displayMonitoringStartFragment(FragmentActivity activity) {
        FragmentUtil.replaceNavFragment(activity.getSupportFragmentManager(), new MonitoringStartFragment(),
                MonitoringStartFragment.class.getCanonicalName());
    }
}
