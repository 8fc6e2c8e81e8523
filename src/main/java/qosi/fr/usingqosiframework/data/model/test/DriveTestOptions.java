package qosi.fr.usingqosiframework.data.model.test;

import java.io.Serializable;

/**
 * The options of a drive test as the test tab sets them: how many runs (Integer.MAX_VALUE for
 * "∞"), the pause between two runs in seconds, and the maximum duration (s) and traffic (Mo).
 * Travels to the running screen as the "param_drive_test" extra.
 */
public class DriveTestOptions implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int mTestCount;
    private final int mTestInterval;
    private final int mTestDuration;
    private final int mTestTraffic;

    public DriveTestOptions(int count, int interval, int duration, int traffic) {
        mTestCount = count;
        mTestInterval = interval;
        mTestDuration = duration;
        mTestTraffic = traffic;
    }

    public int getmTestCount() {
        return mTestCount;
    }

    /** Seconds between two runs. */
    public int getmTestInterval() {
        return mTestInterval;
    }

    /** Seconds. */
    public int getmTestDuration() {
        return mTestDuration;
    }

    /** Mo. */
    public int getmTestTraffic() {
        return mTestTraffic;
    }

    @Override
    public String toString() {
        return "DriveTestOptions{count=" + mTestCount + ", interval=" + mTestInterval + " s, duration="
                + mTestDuration + " s, traffic=" + mTestTraffic + " Mo}";
    }
}
