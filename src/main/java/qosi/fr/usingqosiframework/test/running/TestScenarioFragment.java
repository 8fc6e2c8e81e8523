package qosi.fr.usingqosiframework.test.running;

import androidx.fragment.app.FragmentActivity;

import melnenix.TestModule.Engine.QSScenarioRunner;

/**
 * The running test TestScenarioActivity shows: asks the usage, runs the scenario of the intent's
 * type and draws it live (BaseTestScenarioFragment); the screen closes behind the result screen
 * once the run ended by itself.
 */
public class TestScenarioFragment extends BaseTestScenarioFragment {

    public static TestScenarioFragment newInstance() {
        return new TestScenarioFragment();
    }

    /** Stops the run in progress, if any (leaving the screen); the result screen is not opened then. */
    public void stopTest() {
        if (mQsScenarioRunner != null && mTestIsRunning) {
            mQsScenarioRunner.stop();
            mTestIsRunning = false;
        }
    }

    public QSScenarioRunner getScenarioRunner() {
        return mQsScenarioRunner;
    }

    @Override
    public void scriptDidFinish(QSScenarioRunner qsScenarioRunner) {
        super.scriptDidFinish(qsScenarioRunner);
        FragmentActivity activity = getActivity();
        if (!qsScenarioRunner.hasBeenStopped() && activity != null) {
            activity.finish();
        }
    }
}
