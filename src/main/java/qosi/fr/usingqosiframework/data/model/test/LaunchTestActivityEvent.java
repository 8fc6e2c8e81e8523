package qosi.fr.usingqosiframework.data.model.test;

/**
 * Posted on the default EventBus by the test tab's launch button; the home activity turns it into
 * the running screen's extras.
 */
public class LaunchTestActivityEvent {
    /** The choice: "extra_full_test", "extra_speed_test" or "extra_drive_test". */
    public final String mString;
    /** For a drive test, the scenario it runs: "extra_full_test" or "extra_speed_test"; else null. */
    public final String mScenarioType;
    /** For a drive test, its options; else null. */
    public final DriveTestOptions mDriveTestOptions;

    public LaunchTestActivityEvent(String choice, String scenarioType, DriveTestOptions driveTestOptions) {
        mString = choice;
        mScenarioType = scenarioType;
        mDriveTestOptions = driveTestOptions;
    }

    /** A full or speed test: no drive options. */
    public LaunchTestActivityEvent(String choice, DriveTestOptions driveTestOptions) {
        this(choice, null, driveTestOptions);
    }
}
