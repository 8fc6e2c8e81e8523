/*
 * Application entry point. It starts the QOSI framework, turning a failure into an
 * IllegalStateException that stops startup, then sets up analytics, icon fonts and the session
 * manager, and passes the app version to the framework. It also tracks activities: on resume an
 * activity that implements Observer becomes current and joins an internal observable. On pause and
 * destroy it is removed, and location listening is resumed or paused when the metrics helper
 * reports metrics present. update relays data from a QSSystemMetricsManager to the registered
 * activities only while a current activity is known.
 */
package qosi.fr.usingqosiframework.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.MaterialModule;

import java.util.Observable;
import java.util.Observer;

import qosi.fr.usingqosiframework.BuildConfig;
import qosi.fr.usingqosiframework.data.helper.SystemMetricHelper;

import melnenix.QOSI;
import melnenix.SystemMetrics.QSSystemMetricsManager;
import melnenix.TestModule.Model.Exceptions.QSGenericException;

import timber.log.Timber;

public class QosiApp extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, Observer {

    /**
     * Set in onCreate; get throws before then.
     */
    private static QosiApp app;
    private FirebaseAnalytics mFirebaseAnalytics;
    public static SessionManager sessionManager;

    private SystemMetricsObservable systemMetricsObservable;

    public static String lastLocationString;

    /**
     * Pausing also assigns the activity here, so after a pause this still points at the paused
     * activity until it is destroyed.
     */
    private Activity currentActivity = null;

    public static QosiApp get() {
        if (app == null) throw new IllegalStateException("App is not initialized");
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        try {
            QOSI.init(this);
        } catch (final QSGenericException e) {
            e.printStackTrace();
            throw new IllegalStateException("cannot initialize QOSI framework :" + e.getMessage());
        }

        systemMetricsObservable = new SystemMetricsObservable();

        // Without this registration the lifecycle callbacks below would never run.
        registerActivityLifecycleCallbacks(this);

        ButterKnife.setDebug(true);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Iconify.with(new MaterialModule())
                .with(new FontAwesomeModule());

        sessionManager = SessionManager.getInstance(this);

        // Runs after QOSI.init has succeeded, so the framework is ready to accept the version.
        melnenix.QOSI.setAppVersionName(BuildConfig.VERSION_NAME);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof Observer) {
            currentActivity = activity;
            systemMetricsObservable.addObserver((Observer) activity);
        }
        // Location listening is touched only when the helper reports metrics are present.
        if (SystemMetricHelper.isSystmMetricNotNull()) {
            SystemMetricHelper.resumeLocationListener(this);
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof Observer) {
            currentActivity = activity;
            systemMetricsObservable.deleteObserver((Observer) activity);
        }
        if (SystemMetricHelper.isSystmMetricNotNull()) {
            SystemMetricHelper.pauseLocationListener(this);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof Observer) {
            systemMetricsObservable.deleteObserver((Observer) activity);
            currentActivity = null;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Notifications from any other observable are ignored.
        if (o instanceof QSSystemMetricsManager) {
            if (currentActivity != null && currentActivity instanceof Observer) {
                systemMetricsObservable.notify(arg);
            } else if (currentActivity != null) {
                Timber.d("error : currentActivity is %s", currentActivity.getClass().getCanonicalName());
            }
        }
    }

    private class SystemMetricsObservable extends Observable {
        public void notify(Object data) {
            // java.util.Observable.notifyObservers does nothing unless setChanged was called
            // first, so both steps are needed for each relay.
            setChanged();
            notifyObservers(data);
        }
    }
}
