/*
 * Holds the test-launch button and the option arrays used to configure a test, then turns a button
 * press into a LaunchTestActivityEvent posted on the default EventBus. The instance is retained,
 * so the option indices and mChoice survive configuration changes, and onCreateView reuses an
 * existing view when there is one. Binding fills the arrays and titles, after which mTestTypeArray
 * is built and the initDatas hook runs. Subclasses are expected to change mChoice and the mCurrent
 * indices before a click.
 */
package qosi.fr.usingqosiframework.test.before;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindArray;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.greenrobot.eventbus.EventBus;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.data.manager.DataManager;
import qosi.fr.usingqosiframework.data.model.test.DriveTestOptions;
import qosi.fr.usingqosiframework.data.model.test.LaunchTestActivityEvent;

public class BaseHomeTabTestFragment extends Fragment {
    @BindView(R.id.id_launch_test_btn)
    public ImageButton mLaunchTestBtn;

    @BindArray(R.array.test_count)
    public String[] mCountTestArr;
    @BindArray(R.array.test_interval)
    public String[] mIntervalTestArr;
    @BindArray(R.array.max_duration_str)
    public String[] mDurationArray;
    @BindArray(R.array.max_traffic_str)
    public String[] mTrafficArray;
    @BindString(R.string.button_test_full)
    public String fullTestTitle;
    @BindString(R.string.button_test_speed)
    public String speedTestTitle;
    public String[] mTestTypeArray;

    protected Context mContext;
    /**
     * Compared case-insensitively against "extra_drive_test" and "extra_full_test"; any other
     * value takes the last branch.
     */
    protected String mChoice = "extra_full_test";
    /**
     * Indices into the bound arrays. mCurrentTestType 0 means full test, and any other value means
     * speed test.
     */
    protected int mCurrentCount = 1, mCurrentInterval = 1, mCurrentDuration = 0, mCurrentTaffic = 0, mCurrentTestType = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this object, and so its selection fields, alive across configuration changes.
        setRetainInstance(true);
        mContext = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v;
        final PreTestViewHandler viewHandler = new PreTestViewHandlerImpl();
        if (getView() != null) {
            v = getView();
        } else {
            v = viewHandler.createView(getContext(), container);
        }


        // Must run before building mTestTypeArray, since the two titles are filled by binding.
        ButterKnife.bind(this, v);

        mTestTypeArray = new String[]{fullTestTitle, speedTestTitle};
        initDatas();

        return v;
    }

    /**
     * Empty hook that subclasses override to set up their data after binding.
     */
    protected void initDatas() {


    }

    @OnClick(R.id.id_launch_test_btn)
    public void onLaunchTestBtnClick() {
        onLaunchTestClick();
    }

    protected void onLaunchTestClick() {
        // Launch the test for drive test
        if (mChoice.equalsIgnoreCase("extra_drive_test")) {
            if (mCountTestArr != null && mCountTestArr.length > 0) {
                if (mIntervalTestArr != null && mIntervalTestArr.length > 0) {
                    if (mDurationArray != null && mDurationArray.length > 0) {
                        if (mTrafficArray != null && mTrafficArray.length > 0) {
                            // The infinity sign stands for no limit: with it at mCurrentCount,
                            // count becomes Integer.MAX_VALUE (2147483647), otherwise the entry is
                            // parsed as an integer, e.g. "5" gives 5.
                            int count = Integer.parseInt(mCountTestArr[mCurrentCount].equals("\u221E") ? String.valueOf(Integer.MAX_VALUE) : mCountTestArr[mCurrentCount]);
                            // DataManager converts each displayed label into a number of seconds,
                            // a duration or megabytes before it goes into DriveTestOptions.
                            int interval = DataManager.getInstance().getValueInSec(mIntervalTestArr[mCurrentInterval]);
                            int duration = DataManager.getInstance().getTimeFromValue(mDurationArray[mCurrentDuration]);
                            int traffic = DataManager.getInstance().getMoFromValue(mTrafficArray[mCurrentTaffic]);
                            DriveTestOptions option = new DriveTestOptions(count, interval, duration, traffic);

                            String test = "extra_full_test";

                            if (mCurrentTestType != 0) {
                                test = "extra_speed_test";
                            }

                            EventBus.getDefault().post(new LaunchTestActivityEvent(mChoice, test, option));
                        }
                    }
                }
            }
        } else if (mChoice.equalsIgnoreCase("extra_full_test")) { // Launch the test for full test
            // Non-drive choices send no options, and the last branch posts the same event as this
            // one.
            EventBus.getDefault().post(new LaunchTestActivityEvent(mChoice, null));
        } else { // Launch the test for extra test
            EventBus.getDefault().post(new LaunchTestActivityEvent(mChoice, null));
        }
    }
}
