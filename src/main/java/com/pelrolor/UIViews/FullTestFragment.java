/*
 * Shows the results screen of a full test, covering latency, download, upload, streaming and web
 * browsing. It hosts either a live FullTestRunnerFragment or, when its arguments carry a
 * CycleHistoric, a HistoryDetailFragment with the stored results. a() decides the mode,
 * onCreateView builds the views and attaches the child, and showResults colours each pictogram and
 * value from the states in the historic. When the runner finishes it calls showHistoryDetail,
 * which keeps the new historic for sharing and shows the detail view. While a test is still
 * running, the home, drawer and back actions ask for confirmation through confirmStop, and e()
 * tears the running test down.
 */
package com.pelrolor.UIViews;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrolor.Constants.ScenarioType;
import com.pelrolor.Constants.State;
import com.pelrolor.Constants.Unit;
import com.pelrolor.Core.TestRunner;
import com.pelrolor.Historic.CycleHistoric;
import com.pelrolor.Historic.DetailHistoric;
import com.pelrolor.JobClass.AppSettings;
import com.pelrolor.UIComponents.Jauges.BitrateJaugeView;
import com.pelrolor.UIComponents.Jauges.TimelineJaugeView;
import com.pelrolor.Utils.AppUtils;
import com.pelrolor.euroconsumers.R;

import java.text.DecimalFormat;

/**
 * The FullTestFragment uses runner by calling the FullTestRunnerFragment
 */
public class FullTestFragment extends Fragment implements View.OnClickListener, BackHandler {

    /**
     * Log tag for the warnings written while tearing a running test down in e().
     */
    public static final String TAG = FullTestFragment.class.getSimpleName();

    /**
     * Filled in a(); the colour helpers and showResults read colours and strings from it, so they
     * depend on a() having run first.
     */
    Resources resources;
    /**
     * Either the live FullTestRunnerFragment or the HistoryDetailFragment; most actions check its
     * type to tell whether a test may still be running.
     */
    Fragment runnerFragment;
    /**
     * Application unit setting, which picks the number format and the bitrate unit used in
     * showResults.
     */
    Unit unit;
    Button shareButton;

    /**
     * True only when the arguments hold a non-null CycleHistoric; in that case no test is started.
     */
    boolean historyMode;
    /**
     * Historic that is shown and shared; it comes from the arguments in history mode or from
     * showHistoryDetail when a live test ends, and stays null until then in live mode.
     */
    private CycleHistoric historic;
    private ImageView latencyPicto, dlPicto, ulPicto, streamPicto, webPicto;
    private TextView latencyValue, downloadValue, uploadValue, streamValue, webValue;

    /**
     * Returns a new instance of this fragment
     * We pass the Bundle of arguments used to populate the view
     */
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new FullTestFragment();
        fragment.g(args);
        return fragment;
    }

    @Override
    public void a(Bundle state) {
        super.a(state);

        // Get resources
        resources = m().getResources();

        unit = AppUtils.getApplicationUnit(m());

        // History mode depends only on a CycleHistoric being found under the key CycleHistoric;
        // without one, or when j() gives no Bundle, the fragment runs a live test.
        if (j() != null) {
            historic = j().getParcelable("CycleHistoric");
            if(historic != null) {
                historyMode = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater f, ViewGroup c, Bundle s) {
        View v = f.inflate(R.layout.fulltest_fragment, c, false);

        v.findViewById(R.id.navigationDrawerButton).setOnClickListener(this); //Navigation Button
        v.findViewById(R.id.logoView).setOnClickListener(this); //Home button
        ((MainActivity) m()).setBackHandler(this);

        shareButton = (Button) v.findViewById(R.id.shareButton);
        shareButton.setOnClickListener(this);

        // The font is loaded from assets each time the view is created and is applied only to the
        // five value texts.
        Typeface face = Typeface.createFromAsset(m().getAssets(), "fonts/Lato-Regular.ttf");

        latencyPicto = (ImageView) v.findViewById(R.id.latencyPicto);
        dlPicto = (ImageView) v.findViewById(R.id.dlPicto);
        ulPicto = (ImageView) v.findViewById(R.id.ulPicto);
        streamPicto = (ImageView) v.findViewById(R.id.streamPicto);
        webPicto = (ImageView) v.findViewById(R.id.webPicto);

        latencyValue = (TextView) v.findViewById(R.id.latencyValue);
        downloadValue = (TextView) v.findViewById(R.id.downloadValue);
        uploadValue = (TextView) v.findViewById(R.id.uploadValue);
        streamValue = (TextView) v.findViewById(R.id.streamValue);
        webValue = (TextView) v.findViewById(R.id.webValue);

        latencyValue.setTypeface(face);
        downloadValue.setTypeface(face);
        uploadValue.setTypeface(face);
        streamValue.setTypeface(face);
        webValue.setTypeface(face);

        // Add the runner fragment
        if (!historyMode) {
            // Live mode posts RunnerAttachTask with this fragment and creates the runner with -1
            // as incident id, the same value FullTestRunnerFragment falls back to when no id is
            // given.
            m().runOnUiThread(new RunnerAttachTask(this));
            runnerFragment = FullTestRunnerFragment.newInstance(this, -1);
        } else {
            // History mode reuses these arguments for the detail fragment and fills the result
            // rows right away, which works because every view field has already been assigned
            // above.
            runnerFragment = HistoryDetailFragment.newInstance(j());
            showResults(historic);
        }

        if (runnerFragment != null) {
            // The chosen child is passed, together with the full_test_runner container id, to the
            // call chain on p().
            p().a().b(R.id.full_test_runner, runnerFragment).a();
        }

        return v;
    }

    /**
     * Works on the runner fragment's own fields, so it acts only in live mode and only while that
     * TestRunner exists and has not finished; super.e() runs in every case.
     */
    @Override
    public void e() {
        // Stop the test
        if (runnerFragment instanceof FullTestRunnerFragment) {
            if (((FullTestRunnerFragment) runnerFragment).testRunner != null && !((FullTestRunnerFragment) runnerFragment).testRunner.isFinished()) {

                TestRunner testRunner = ((FullTestRunnerFragment) runnerFragment).testRunner;
                BitrateJaugeView bitrateJauge = ((FullTestRunnerFragment) runnerFragment).bitrateJauge;
                TimelineJaugeView timelineJauge = ((FullTestRunnerFragment) runnerFragment).timelineJauge;
                AppSettings controller = AppSettings.getInstance(m());
                PowerManager.WakeLock wakeLock = ((FullTestRunnerFragment) runnerFragment).wakeLock;

                try {
                    if (testRunner != null) {
                        // A failed stop is logged and ignored, so the gauges and the dialog are
                        // still released.
                        try {
                            testRunner.stop();
                        } catch (Exception e) {
                            Log.w(TAG, "Stopping the test runner failed", e);
                        }

                        if (bitrateJauge != null) {
                            bitrateJauge.release();
                        }

                        if (timelineJauge != null) {
                            timelineJauge.stop();
                        }

                        // The dialog reference is cleared after dismissing, so the runner
                        // fragment's own teardown, which checks getDialog() for null, does not
                        // dismiss it again.
                        try {
                            if (testRunner.getDialog() != null) {
                                testRunner.getDialog().dismiss();
                                testRunner.setDialog(null);
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "Dismissing the runner dialog failed", e);
                        }
                    }

                    // Blocks the calling thread for one second after stopping, before the
                    // AppSettings test session ends and the runner's wake lock is released.
                    Thread.sleep(1000);
                    if (controller != null) {
                        controller.stopTestSession();
                    }
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                    // The runner decides whether the whole activity finishes or the app returns to
                    // the home fragment.
                    if (testRunner.shouldFinishActivity()) {
                        m().finish();
                    } else {
                        if (m() instanceof MainActivity) {
                            ((MainActivity) m()).showHomeFragment();
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Tearing down the running test failed", e);
                }
            }
        }
        super.e();
    }

    /**
     * Maps a test state to a pictogram tint: OK is green, TO is orange, and every other state,
     * such as EC, is red.
     */
    void setPictoColor(ImageView picto, State s) {
        switch (s) {
            case OK:
                picto.setColorFilter(resources.getColor(R.color.applicationGreenColor));
                break;
            case TO:
                picto.setColorFilter(resources.getColor(R.color.applicationOrangeColor));
                break;
            default:
                picto.setColorFilter(resources.getColor(R.color.applicationRedColor));
                break;
        }
    }

    /**
     * For OK the formatted value is shown; for any other state the text is the state's name, so a
     * timed-out row reads TO and the value argument is ignored.
     */
    void setValueText(TextView valueResult, State s, String value) {
        switch (s) {
            case OK:
                valueResult.setText(value);
                break;
            case TO:
                valueResult.setText(s.name());
                break;
            default:
                valueResult.setText(s.name());
                break;
        }
    }

    /**
     * Text colour follows the same green, orange and red rule as setPictoColor.
     */
    void setValueColor(TextView valueView, State s) {
        switch (s) {
            case OK:
                valueView.setTextColor(resources.getColor(R.color.applicationGreenColor));
                break;
            case TO:
                valueView.setTextColor(resources.getColor(R.color.applicationOrangeColor));
                break;
            default:
                valueView.setTextColor(resources.getColor(R.color.applicationRedColor));
                break;
        }
    }

    /**
     * Display the value of cell in the layout
     */
    void showResults(CycleHistoric historic) {
        // df depends on the unit setting; df2 always gives two decimals, as in 1.50, and is used
        // for the stream and web times.
        DecimalFormat df = AppUtils.getDecimalFormat(unit);
        DecimalFormat df2 = new DecimalFormat("0.00");

        float dl = historic.getDownloadBitrate();
        float ul = historic.getUploadBitrate();

        float dlOctets;
        float ulOctets;
        // A stored bitrate is turned into octets over 1000 duration units: dl = 8000 gives 8000 *
        // 1000 / 8 = 1,000,000 octets over 1000, which convertBitrate then expresses in the chosen
        // unit.
        long dlDuration = 1000;
        long ulDuration = 1000;

        // Without a stored bitrate, use the size and duration of the download and upload details
        if (dl <= 0 && historic.getDetails().size() > 1) {
            // The fallback takes the second detail as the download and the third as the upload, by
            // position, with their real octets and duration; a non-positive bitrate with too few
            // details falls to the else branch and yields zero or fewer octets.
            dlOctets = ((DetailHistoric) historic.getDetails().get(1)).getOctets();
            dlDuration = ((DetailHistoric) historic.getDetails().get(1)).getDuration();
        } else {
            dlOctets = dl * 1000 / 8;
        }

        if (ul <= 0 && historic.getDetails().size() > 2) {
            ulOctets = ((DetailHistoric) historic.getDetails().get(2)).getOctets();
            ulDuration = ((DetailHistoric) historic.getDetails().get(2)).getDuration();
        } else {
            ulOctets = ul * 1000 / 8;
        }

        boolean webTimeout = false;
        boolean webError = false;
        long webLoadTime = 0;
        int okWeb = 0;

        // Each detail updates the row of its type, and a later detail of the same type overwrites
        // an earlier one; web details are instead accumulated for the summary after the loop.
        for (int i = 0; i < historic.getDetails().size(); i++) {
            DetailHistoric detail = (DetailHistoric) this.historic.getDetails().get(i);

            switch (detail.getType()) {
                case LATENCY:
                    setPictoColor(latencyPicto, detail.getState());
                    setValueColor(latencyValue, detail.getState());
                    // Latency shows the detail's duration followed by the latency unit string.
                    setValueText(latencyValue, detail.getState(), detail.getDuration() + resources.getString(R.string.result_latency_unit));
                    break;
                case DL:
                    setPictoColor(dlPicto, detail.getState());
                    setValueColor(downloadValue, detail.getState());
                    // Download and upload use the octets and duration worked out above, not this
                    // detail's own values, so the text is formatted the same way whichever source
                    // they came from.
                    setValueText(downloadValue, detail.getState(), df.format(AppUtils.convertBitrate(unit, dlDuration, (long) dlOctets)) + AppUtils.getBitrateUnit(unit, m()));
                    break;
                case UL:
                    setPictoColor(ulPicto, detail.getState());
                    setValueColor(uploadValue, detail.getState());
                    setValueText(uploadValue, detail.getState(), df.format(AppUtils.convertBitrate(unit, ulDuration, (long) ulOctets)) + AppUtils.getBitrateUnit(unit, m()));
                    break;
                case STREAM:
                    setPictoColor(streamPicto, detail.getState());
                    setValueColor(streamValue, detail.getState());
                    // Stream duration is divided by 1000.0, so a duration of 2500 is shown as 2.50
                    // followed by the time unit.
                    setValueText(streamValue, detail.getState(), df2.format(detail.getDuration() / 1000.0) + resources.getString(R.string.time_unit));
                    break;
                case WEB:
                    // OK pages add to the total load time and the count; any timeout sets
                    // webTimeout, and any other state sets webError.
                    if (detail.getState() == State.OK) {
                        webLoadTime += detail.getDuration();
                        okWeb++;
                        break;
                    } else if (detail.getState() == State.TO) {
                        webTimeout = true;
                    } else {
                        webError = true;
                    }
                    break;
                default:
                    break;
            }
        }

        // Set the web result if a timeout or an error occurred
        if (webError) {
            setPictoColor(webPicto, State.EC);
            setValueColor(webValue, State.EC);
            setValueText(webValue, State.EC, "");
        } else if (webTimeout) {
            setPictoColor(webPicto, State.TO);
            setValueColor(webValue, State.TO);
            setValueText(webValue, State.TO, "");
        } else {
            // With neither flag set, only the colours turn green; the text is set below, so with
            // no successful page it keeps whatever the layout already had.
            setValueColor(webValue, State.OK);
            setPictoColor(webPicto, State.OK);
        }

        // Set the average web load time of the successful pages
        if (okWeb > 0) {
            setValueText(webValue, State.OK, df2.format(webLoadTime / okWeb / 1000.0) + resources.getString(R.string.time_unit));
        }
    }

    /**
     * Show the history Detail fragment
     */
    void showHistoryDetail(CycleHistoric historic) {
        // Does nothing when m().isFinishing() is true. Otherwise it builds the detail arguments
        // with the FULL scenario type and the historic, posts HistoryDetailTask, and passes the
        // new fragment with HistoryDetailFragment.TAG to the chain on p().
        if (!m().isFinishing()) {
            Bundle args = new Bundle();
            args.putString("ScenarioType", ScenarioType.FULL.name());
            args.putParcelable("CycleHistoric", historic);

            // Kept so that a later tap on the share button sends this result.
            this.historic = historic;

            Fragment f = HistoryDetailFragment.newInstance(args);
            f.g(args);

            m().runOnUiThread(new HistoryDetailTask(this));
            p().a().b(R.id.full_test_runner, f, HistoryDetailFragment.TAG).b();
        }
    }

    @Override
    public void onClick(View v) {

        // The logo and the drawer button act the same here: while a test is running they ask
        // through confirmStop, otherwise they go home, and the drawer button does not toggle the
        // menu on this screen.
        switch (v.getId()) {
            case R.id.logoView: //Home
                if (runnerFragment instanceof FullTestRunnerFragment) {
                    if (((FullTestRunnerFragment) runnerFragment).testRunner != null && !((FullTestRunnerFragment) runnerFragment).testRunner.isFinished()) {
                        confirmStop();
                        break;
                    }
                }
                if (m() instanceof MainActivity) {
                    ((MainActivity) m()).showHomeFragment();
                }
                break;

            case R.id.navigationDrawerButton:
                if (runnerFragment instanceof com.pelrolor.UIViews.FullTestRunnerFragment) {
                    if (((FullTestRunnerFragment) runnerFragment).testRunner != null && !((FullTestRunnerFragment) runnerFragment).testRunner.isFinished()) {
                        confirmStop();
                        break;
                    }
                }
                if (m() instanceof MainActivity) {
                    ((MainActivity) m()).showHomeFragment();
                }
                break;

            case R.id.shareButton:
                // Sharing works in history mode and after the live test has finished; taps are
                // ignored while the test runs.
                if (!(runnerFragment instanceof FullTestRunnerFragment) || !(((FullTestRunnerFragment) runnerFragment).testRunner != null && !(((FullTestRunnerFragment) runnerFragment).testRunner).isFinished())) {
                    ((MainActivity)m()).shareHistoric(historic);
                }
                break;

            default:
                break;

        }
    }

    /**
     * Show an alert asking whether to stop the test
     */
    public void confirmStop() {
        // The dialog only asks the question; what each answer does is left to StopConfirmListener
        // and StopCancelListener, which both receive this fragment.
        AlertDialog.Builder ad = new AlertDialog.Builder(m());

        ad.setTitle(resources.getString(R.string.stop_test))
                .setPositiveButton(resources.getString(R.string.stop_oui), new StopConfirmListener(this))
                .setNegativeButton(resources.getString(R.string.stop_non), new StopCancelListener(this));

        AlertDialog alert = ad.create();
        alert.show();
    }

    @Override
    public void handleBack() {
        // Back follows the same rule as the home and drawer buttons.
        if (runnerFragment instanceof FullTestRunnerFragment) {
            if (((FullTestRunnerFragment) runnerFragment).testRunner != null && !((FullTestRunnerFragment) runnerFragment).testRunner.isFinished()) {
                confirmStop();
                return;
            }
        }

        if (m() instanceof MainActivity) {
            ((MainActivity) m()).showHomeFragment();
        }
    }
}
