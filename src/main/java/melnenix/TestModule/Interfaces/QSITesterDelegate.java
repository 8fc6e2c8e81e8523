package melnenix.TestModule.Interfaces;

import melnenix.TestModule.Engine.QSTestRunner;
import melnenix.TestModule.Model.Exceptions.QSTestError;
import melnenix.TestModule.Model.QSTestInstantMetrics;
import melnenix.TestModule.Model.QSTestMetrics;
import melnenix.TestModule.Model.QSTestStatus;

/**
 * What a QSTestRunner tells the scenario runner about the one test it runs. Declared in Java:
 * the test runner passes values the implementer may declare as nullable or not.
 */
public interface QSITesterDelegate {

    void willInitialize(QSTestRunner testRunner);

    void didTraceEvent(String event);

    void didFailInitializing(QSTestError error, QSTestRunner testRunner);

    void willStart(QSTestRunner testRunner);

    /** Progress of the test in percent along with the sample. */
    void didUpdate(QSTestInstantMetrics metrics, float progress, QSTestRunner testRunner);

    void didUpdate(QSTestInstantMetrics metrics, QSTestRunner testRunner);

    void didFinishedMeasuring(QSTestStatus status, QSTestMetrics metrics, QSTestError error, QSTestRunner testRunner);

    /** The runner pauses waitingTime ms before reporting didFinish. */
    void willWait(long waitingTime, QSTestRunner testRunner);

    void didFinish(QSTestStatus status, QSTestMetrics metrics, QSTestError error, QSTestRunner testRunner);
}
