/*
 * Runs a full test scenario on a background thread and shows its progress on a bitrate gauge, a
 * timeline gauge and a WebView. a() loads the FULL scenario, starts the AppSettings test session,
 * keeps the screen on and acquires a wake lock. onCreateView sets up the views and starts the
 * TestRunner, which receives the shared static handler and this fragment. When the run ends,
 * onHistoryReady passes the CycleHistoric back to the parent FullTestFragment, and e() undoes the
 * session, the wake lock and the screen flag.
 */
package com.pelrolor.UIViews;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.pelrolor.Constants.RunningMode;
import com.pelrolor.Constants.ScenarioType;
import com.pelrolor.Core.DataStore;
import com.pelrolor.Core.DispatcherDataLoader;
import com.pelrolor.Core.TestRunner;
import com.pelrolor.Historic.CycleHistoric;
import com.pelrolor.JobClass.Action;
import com.pelrolor.JobClass.AppSettings;
import com.pelrolor.JobClass.Scenario;
import com.pelrolor.UIComponents.Jauges.BitrateJaugeView;
import com.pelrolor.UIComponents.Jauges.TimelineJaugeView;
import com.pelrolor.euroconsumers.R;

import java.util.List;

/**
 * FullTestRunnerFragment is a fragment which starts the test.
 */

public class FullTestRunnerFragment extends Fragment {

    public static final String TAG = FullTestRunnerFragment.class.getSimpleName();
    protected Fragment parentFragment;
    public static boolean running = false;
    boolean finished = false;
    /**
     * One RunnerHandler is shared by every instance and passed to each TestRunner.
     */
    public static Handler handler = new RunnerHandler();
    WebSettings webSettings;

    BitrateJaugeView bitrateJauge;
    TimelineJaugeView timelineJauge;

    ImageView signalStrengthView;
    ImageView accuracyView;

    RunningMode runningMode;
    WebView webView;
    PowerManager.WakeLock wakeLock;

    TestRunner testRunner;
    AppSettings controller;
    Thread thread;
    Scenario scenario;
    private int incidentId;
    List<Action> actions;

    DataStore resultStore;
    DispatcherDataLoader scenarioRepository;

    /**
     * Instance of Fragment called FullTestRunnerFragment
     */
    public static FullTestRunnerFragment newInstance(Fragment parentFragment, int idIncident) {
        FullTestRunnerFragment fragment = new FullTestRunnerFragment();

        Bundle args = new Bundle();
        args.putInt("idIncident", idIncident);
        fragment.g(args);
        // The parent is kept in a plain field rather than in the Bundle; onHistoryReady casts it
        // to FullTestFragment, so it must be one.
        fragment.parentFragment = parentFragment;
        return fragment;
    }

    /**
     * Prepares the scenario, the settings and the wake lock used by the runner
     */
    @Override
    public void a(Bundle state) {
        super.a(state);

        // Load the idIncident from a given Bundle
        incidentId = j().getInt("idIncident", -1);

        // Always STANDARD here; startTest hands the mode to TestRunner.
        runningMode = RunningMode.STANDARD;

        resultStore = new DataStore(m());
        scenarioRepository = new DispatcherDataLoader(m());

        // May yield null, in which case actions stays null and the null scenario is still passed
        // to TestRunner in startTest.
        scenario = scenarioRepository.loadScenario(ScenarioType.FULL, true);
        if (scenario != null) {
            actions = scenario.getActions();
        }

        controller = AppSettings.getInstance(m());

        // Paired with stopTestSession in e(), whichever branch e() takes.
        controller.startTestSession();

        // Keep the screen on during the test
        m().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pm = (PowerManager) m().getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps both screen and CPU awake; it is released in e(), or in
        // FullTestFragment.e() while a test is still running.
        this.wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "4GMark");
        this.wakeLock.acquire();
    }

    /**
     * Inflate the View to display it on the screen
     */
    @Override
    public View onCreateView(LayoutInflater f, ViewGroup c, Bundle s) {
        View v = f.inflate(R.layout.fulltest_runner_fragment, c, false);

        webView = (WebView) v.findViewById(R.id.webView);
        // configureWebView reads controller, so a() must have assigned it first.
        configureWebView();

        bitrateJauge = (BitrateJaugeView) v.findViewById(R.id.bitrate_jauge_GLES);
        timelineJauge = (TimelineJaugeView) v.findViewById(R.id.timeline_jauge_GLES);

        signalStrengthView = (ImageView) v.findViewById(R.id.signalStrengthImageView);
        accuracyView = (ImageView) v.findViewById(R.id.accuracyImageView);

        signalStrengthView.setColorFilter(m().getResources().getColor(R.color.default_text_color));
        accuracyView.setColorFilter(m().getResources().getColor(R.color.default_text_color));

        // Every view field is assigned before the runner thread starts.
        startTest();
        return v;
    }

    @Override
    public void f() {
        super.f();
        thread.interrupt();
    }

    @Override
    public void C() {
        super.C();
        // The gauges are paused and resumed in step with C() and B().
        bitrateJauge.onPause();
        timelineJauge.onPause();
    }

    @Override
    public void B() {
        super.B();
        bitrateJauge.onResume();
        timelineJauge.onResume();
    }

    /**
     * This method is called when the test is stopped in order to release graphic views and Runner hardware
     */
    @Override
    public void e() {
        // Test is launched and not finished
        if (testRunner != null && !testRunner.isFinished()) {
            // Same teardown order as FullTestFragment.e(): stop the runner, release the gauges,
            // dismiss the dialog, wait one second, end the session and release the wake lock.
            try {
                if (testRunner != null) {
                    testRunner.stop();

                    if (bitrateJauge != null) {
                        bitrateJauge.release();
                    }

                    if (timelineJauge != null) {
                        timelineJauge.stop();
                    }

                    if (testRunner.getDialog() != null) {
                        testRunner.getDialog().dismiss();
                        testRunner.setDialog(null);
                    }
                }

                Thread.sleep(1000);
                if (controller != null) {
                    controller.stopTestSession();
                }

                if (wakeLock != null) {
                    wakeLock.release();
                }

                if (testRunner.shouldFinishActivity()) {
                    m().finish();
                }
            } catch (Exception e) {
            }
        } else {
            // When no test is running, only the session and a still-held wake lock are released,
            // so a lock already released elsewhere is not released twice.
            if (controller != null) {
                controller.stopTestSession();
            }

            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        // The keep-screen-on flag added in a() is cleared on both paths.
        m().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.e();
    }

    /**
     * This is the actual Runner which processes during the testList stored in the scenario list
     */
    private void startTest() {
        // A second call keeps the existing runner and only resets finished.
        finished = false;
        if (testRunner == null) {
            try {
                // Background mode and incident id are set before thread.start(), so the runner has
                // them from its first step.
                testRunner = new TestRunner(m(), handler, scenario, this, runningMode, scenarioRepository.getDispatcher());
                thread = new Thread(testRunner, "TestRunner Thread");
                testRunner.setBackgroundMode(false);
                testRunner.setIncidentId(incidentId);
                thread.start();
            } catch (Exception e) {
            }
        }
    }

    public Fragment getTestFragment() {
        return parentFragment;
    }

    /**
     * Configure the WebView, it uses to load the content the website in preparation for the runner
     */
    public void configureWebView() {
        try {
            webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
            webSettings.setDatabaseEnabled(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(false);
            // LOAD_NO_CACHE, with the app cache and database turned off, makes each page load come
            // from the network rather than from earlier runs.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // On API 11 and later the WebView renders in software.
            if (Build.VERSION.SDK_INT >= 11) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            webView.setOnTouchListener(new WebTouchListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The WebView's user agent string is stored in AppSettings.
        controller.setUserAgent(webSettings.getUserAgentString());
    }

    /**
     * Display the CycleHistoric ready at the end of the test execution
     */
    public void onHistoryReady(CycleHistoric historic) {
        // Marks the run as finished, then hands the historic to
        // FullTestFragment.showHistoryDetail, which keeps it for sharing and shows the detail
        // view.
        finished = true;
        ((FullTestFragment) parentFragment).showHistoryDetail(historic);
    }
}
