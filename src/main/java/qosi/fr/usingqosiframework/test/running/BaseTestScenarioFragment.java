/*
 * Runs a measurement scenario and shows its progress in a timeline, a gauge, an instant bitrate
 * chart and a progress bar. onCreate reads the scenario type and drive-test options from the
 * activity intent and shows the usage dialog. The user's choice comes back through chosenUsage,
 * which loads the scenario through the view model and starts a QSScenarioRunner. The runner then
 * calls the delegate methods, which mostly update views by posting to them, and scriptDidFinish
 * opens the result screen unless the run was stopped. The view model must exist before runner
 * callbacks arrive, because several callbacks use it without a null check.
 */
package qosi.fr.usingqosiframework.test.running;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Objects;

import qosi.fr.qosiui.Test.View.QSBitrateView;
import qosi.fr.qosiui.Test.View.QSRadialBitrateView;
import qosi.fr.qosiui.Test.View.QSScenarioTimelineView;
import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.base.QosiApp;
import qosi.fr.usingqosiframework.data.helper.SystemMetricHelper;
import qosi.fr.usingqosiframework.data.manager.ScenarioManager;
import qosi.fr.usingqosiframework.data.model.test.DriveTestOptions;
import qosi.fr.usingqosiframework.home.Navigator;
import qosi.fr.usingqosiframework.usage.UsageListener;
import qosi.fr.usingqosiframework.usage.UsageUtil;

import melnenix.Database.room.Entities.QSScenario;
import melnenix.TestModule.Engine.QSScenarioRunner;
import melnenix.TestModule.Interfaces.ICompletionHandler;
import melnenix.TestModule.Interfaces.QSScenarioRunnerDelegate;
import melnenix.TestModule.Model.LocationType;
import melnenix.TestModule.Model.QSAction;
import melnenix.TestModule.Model.QSTestInstantMetrics;
import melnenix.TestModule.Model.QSTestMetrics;
import melnenix.TestModule.Model.QSTestStatus;
import melnenix.TestModule.Model.QSUserObservations;

abstract public class BaseTestScenarioFragment extends Fragment implements QSScenarioRunnerDelegate, UsageListener {

    /**
     * Each bound view may be missing from the layout, so every use below checks for null first.
     */
    @BindView(R.id.id_video_progressbar)
    protected ProgressBar mProgressBar;
    @BindView(R.id.id_timelineview)
    protected QSScenarioTimelineView mTimelineView;
    @BindView(R.id.id_bitrate_gauge_view)
    protected QSRadialBitrateView mGaugeView;
    @BindView(R.id.instant_bitrate)
    protected QSBitrateView mInstantBitrateView;
    protected View mView;
    protected qosi.fr.qosiui.Test.ScenarioViewModel scenarioViewModel;
    protected String mScenarioType;
    protected LocationType mLocationType;
    protected LocationType mUsage;
    protected DriveTestOptions mDRiveTestParams;

    protected QSScenarioRunner mQsScenarioRunner;
    /**
     * Set to true when a scenario is delivered and to false when the script finishes; callers read
     * it through ismTestIsRunning.
     */
    protected boolean mTestIsRunning = false;
    /**
     * Stays null until chosenUsage fills it, and is passed to each runner that getAndRunScenario
     * builds.
     */
    QSUserObservations userObservations = null;
    private boolean shouldHideJauge = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null && getActivity().getIntent() != null) {
            mScenarioType = getActivity().getIntent().getStringExtra("param_scenario_type");
            mDRiveTestParams = (DriveTestOptions) getActivity().getIntent().getSerializableExtra("param_drive_test");
        }

        UsageUtil.showPlainDialogUsage(this, SystemMetricHelper.getNetWorkFamily(), UsageUtil.USAGE_G_DWBL, UsageUtil.USAGE_G_STR);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TestRunningViewHandler testRunningViewHandler = new TestRunningViewHandlerImpl();
        View view;
        // Reuses the fragment's current view when one exists instead of building a new one; the
        // views are rebound in both cases.
        if (getView() != null) {
            view = getView();
        } else {
            view = testRunningViewHandler.createView(getContext(), container);
        }

        ButterKnife.bind(this, view);
        return view;
    }

    public boolean ismTestIsRunning() {
        return mTestIsRunning;
    }


    protected void getAndRunScenario(QSScenario qsScenario) {
        // Only a drive test that has options gets the runner fed with the test count and interval.
        // A drive test without options, and every other type, gets the plain runner.
        if (!TextUtils.isEmpty(mScenarioType) && (mScenarioType.contentEquals("extra_drive_test"))) {
            if (mDRiveTestParams != null) {
                mQsScenarioRunner = new QSScenarioRunner(qsScenario, userObservations, this, Integer.valueOf(mDRiveTestParams.getmTestCount()), Integer.valueOf(mDRiveTestParams.getmTestInterval()));
            } else {
                mQsScenarioRunner = new QSScenarioRunner(qsScenario, userObservations, this);
            }
        } else {
            mQsScenarioRunner = new QSScenarioRunner(qsScenario, userObservations, this);
        }
        mQsScenarioRunner.start();
    }

    public void showTestQuitDialog() {
    }

    @Override
    public void chosenUsage(LocationType params) {
        mUsage = params;
        // The chosen usage is the only observation filled in; the three text fields are empty
        // strings.
        userObservations = new QSUserObservations(params, "", "", "");
        scenarioViewModel = ViewModelProviders.of(this).get(qosi.fr.qosiui.Test.ScenarioViewModel.class);
        // For a drive test, the scenario type comes from the separate intent extra
        // param_drive_scenario_type. With mScenarioType set to extra_drive_test, that extra names
        // the scenario to load; any other type is looked up directly.
        LiveData<QSScenario> scenarioLiveData = scenarioViewModel.getScenarioMutableLiveData(ScenarioManager.getInstance().getScenarioType("extra_drive_test".equals(mScenarioType) ? requireActivity().getIntent().getStringExtra("param_drive_scenario_type") : mScenarioType));
        // Each emission of the scenario re-initialises the view model and starts a new runner
        // through getAndRunScenario.
        scenarioLiveData.observe(this, qsScenario -> {
            scenarioViewModel.init();
            scenarioViewModel.setBitrateUnit(QosiApp.sessionManager.getUnit());
            if (mTimelineView != null) {
                mTimelineView.setStepCount(scenarioViewModel.getDistinctActionCount());
                mTimelineView.setStep(0);
                mTimelineView.setActionTypes(scenarioViewModel.getDistinctActions());
            }
            mTestIsRunning = true;
            if (mTimelineView != null) {
                // The posted block runs later on the view's queue, makes the timeline visible and
                // sets the step count and first step again.
                mTimelineView.post(() -> {
                    mTimelineView.setVisibility(View.VISIBLE);
                    mTimelineView.setStepCount(scenarioViewModel.getDistinctActionCount());
                    mTimelineView.setStep(0);
                });
            }
            getAndRunScenario(qsScenario);
        });
    }

    @Override
    public void testWillInitialize(QSAction testType, QSScenarioRunner scriptRunner) {
        // Nothing here runs without an action type and a timeline, even if the gauge or chart are
        // present.
        if (testType != null && testType.getType() != null && mTimelineView != null) {
            // The timeline moves to the view model's current step and gains the action's short
            // name only when the view model reports that this action type starts a new step.
            boolean shouldIncrement = scenarioViewModel.shouldIncrementTimeline(testType.getType());
            if (shouldIncrement) {
                mTimelineView.post(() -> {
                    mTimelineView.setStep(scenarioViewModel.getCurrentStep());
                    mTimelineView.addLabel(testType.getType().getLocalizedShortName(getActivityContext()));
                });
            }
            // The instant chart is cleared for every action, before the type-specific changes
            // below.
            if (mInstantBitrateView != null) {
                mInstantBitrateView.post(() -> {
                    mInstantBitrateView.reset();
                });
            }
            switch (testType.getType()) {
                case download:
                case uploadEmbedded:
                case uploadGenerated:
                case latency: {
                    // Returning here skips the gauge, chart and progress bar changes for
                    // throughput and latency actions.
                    if (shouldHideJauge) {
                        return;
                    }
                    if (mGaugeView != null) {
                        // Each such action re-adds this fixed label set and shows the gauge
                        // together with the instant chart, while the progress bar is hidden.
                        mGaugeView.addLabels(new int[]{3, 10, 25, 45, 70, 100, 200, 300});
                        mGaugeView.setVisibility(View.VISIBLE);
                    }
                    if (mInstantBitrateView != null) {
                        mInstantBitrateView.post(() -> {
                            mInstantBitrateView.setVisibility(View.VISIBLE);
                        });
                    }
                    if (mProgressBar != null) {
                        mProgressBar.post(() -> {
                            mProgressBar.setVisibility(View.GONE);
                        });
                    }
                    break;
                }
                // Browsing and video actions show the progress bar instead of the instant chart
                // and leave the gauge as it is.
                case web:
                case youtube:
                case stream: {
                    if (mProgressBar != null) {
                        mProgressBar.post(() -> {
                            mProgressBar.setVisibility(View.VISIBLE);
                        });
                    }
                    if (mInstantBitrateView != null) {
                        mInstantBitrateView.post(() -> {
                            mInstantBitrateView.setVisibility(View.GONE);
                        });
                    }
                    break;
                }
                default: {
                    if (mGaugeView != null) {
                        mGaugeView.setVisibility(View.GONE);
                    }
                    break;
                }
            }

        }
    }


    @Override
    public void testDidStart(QSAction testType, QSScenarioRunner scriptRunner) {

    }

    @Override
    public void cycleWillStart(QSScenarioRunner scriptRunner) {
        // Step state in the view model and the timeline is cleared, so each cycle of a repeating
        // run starts from the first step.
        scenarioViewModel.reset();
        if (mTimelineView != null) {
            mTimelineView.reset();
        }
    }


    @Override
    public void testDidFinishMeasuring(QSAction testType, QSScenarioRunner scriptRunner) {
        if (mTimelineView != null) {
            mTimelineView.post(() -> {
                // Marks the current step as full once measuring ends, on the same scale that
                // testDidUpdate passes as testCompletion.
                mTimelineView.setStepProgress(100);
            });
        }
    }

    @Override
    public void beforeTest(QSScenarioRunner scriptRunner, ICompletionHandler<QSUserObservations> handler) {
    }

    @Override
    public void testDidUpdate(float testCompletion, float globalCompletion, QSScenarioRunner scriptRunner) {
        if (mTimelineView != null) {
            mTimelineView.post(() -> {
                mTimelineView.setStepProgress(testCompletion);
            });
        }
        if (mProgressBar != null) {
            // The progress bar takes whole numbers, so a completion of 42.7 shows as 42. The
            // animated setProgress overload exists only from Android N; older versions jump
            // straight to the value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mProgressBar.post(() -> {
                        mProgressBar.setProgress((int) (testCompletion), true);
                });
            } else {
                mProgressBar.post(() -> {
                        mProgressBar.setProgress((int) (testCompletion));
                });
            }

        }
    }


    @Override
    public void testDidUpdate(QSTestInstantMetrics partialResult, QSAction testType, QSScenarioRunner scriptRunner) {
        if (mInstantBitrateView != null) {
            // Both bitrates are converted into the unit the view model took from the session. The
            // chart plots the current bitrate against elapsed time truncated to an int, while the
            // gauge shows the average.
            mInstantBitrateView.add(partialResult.getCurrentBitrate().intoUnit(scenarioViewModel.getBitrateUnit()), (int) partialResult.getElapsedTime());
        }
        if (mGaugeView != null) {
            mGaugeView.post(() -> {
                mGaugeView.setBitrate(partialResult.getAverageBitrate().intoUnit(scenarioViewModel.getBitrateUnit()));
            });
        }
    }

    @Override
    public void testDidFinish(QSTestStatus status, QSAction action, QSTestMetrics result, QSScenarioRunner scriptRunner) {
        if (mInstantBitrateView != null) {
            mInstantBitrateView.post(() -> {
                mInstantBitrateView.reset();
            });
        }

        if (mGaugeView != null) {
            // The gauge is cleared and the instant chart reset, so the next action starts from
            // empty views.
            mGaugeView.clear();
        }
        if (mTimelineView != null) {
            mTimelineView.post(() -> {
                // The label is built from this action's type, status and metrics when the posted
                // block runs.
                mTimelineView.addLabel(scenarioViewModel.getLabel(action.getType(), status, result));
            });
        }
        scenarioViewModel.finishedAction();

    }

    @Override
    public void scriptDidFinish(QSScenarioRunner qsScenarioRunner) {
        mTestIsRunning = false;
        // A stopped runner ends here without navigation. Otherwise the hosting activity, which
        // must be an AppCompatActivity and still attached, starts the result process with no cycle
        // passed.
        if (!qsScenarioRunner.hasBeenStopped()) {
            Navigator.startResultProcess((AppCompatActivity) Objects.requireNonNull(getActivity()), null);
        }
    }

    @Override
    public Context getActivityContext() {
        // Returns null while the fragment is not attached to a context.
        return getContext();
    }

    @Override
    public void testDidFailToStart(QSAction type, QSScenarioRunner scriptRunner) {
    }

    @Override
    public void runner(QSScenarioRunner scriptRunner, long totalTime) {
        // The gauge is cleared only while the runner reports the waiting state.
        if (scriptRunner.getRunningState() == QSScenarioRunner.QSRunningState.WAITING) {
            if (mGaugeView != null) {
                mGaugeView.post(() -> {
                    mGaugeView.clear();
                });
            }
        }
    }

    @Nullable
    @Override
    public ViewGroup embeddingLayoutFor(QSAction videoStream, QSScenarioRunner scriptRunner) {
        // Returns null, so no container is offered for any action.
        return null;
    }
}
