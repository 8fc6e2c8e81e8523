package qosi.fr.usingqosiframework.base;

/**
 * Base of the app's navigator (home.Navigator): the screens every flavour of the app opens the same way.
 *
 * displayMonitoringStartFragment(FragmentActivity), which monitoring.BaseMonitoringFragment calls to show
 * the monitoring start screen in the home content, belongs here; it is left out until a concrete fragment
 * over monitoring.start.BaseMonitoringStartFragment exists to show.
 */
public abstract class BaseNavigator {

    protected BaseNavigator() {
    }
}
