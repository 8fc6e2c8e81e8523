/*
 * Hosts the home test tab: a map centred on the last known location, scenario radio buttons, count
 * and interval steppers, and pickers for maximum duration, maximum traffic and test type. Location
 * permission is requested with code 5 and answered in onRequestPermissionsResult; a refusal is
 * remembered and shown as a dialog on the next resume. Picker selection runs as a loop over
 * EventBus: a click posts a show event, this fragment opens the dialog, and confirming posts an
 * update event that this same fragment applies to its label and current index. Each scenario
 * exists twice, once per reminder layout, and both copies are kept checked together so either
 * layout shows the same choice.
 */
package qosi.fr.usingqosiframework.test.before;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.data.bus.ShowNumberPickerDialogEvent;
import qosi.fr.usingqosiframework.data.manager.DataManager;
import qosi.fr.usingqosiframework.data.model.test.UpdateNumberPickerUserChoiceEvent;
import qosi.fr.usingqosiframework.dialog.NumberPickerDialog;
import qosi.fr.usingqosiframework.dialog.PermissionDeniedDialog;
import qosi.fr.usingqosiframework.dialog.iinterface.TwoButtonDialogListener;
import qosi.fr.usingqosiframework.util.CustomDialogReminder;
import qosi.fr.usingqosiframework.util.GMapUtil;
import qosi.fr.usingqosiframework.util.PermissionUtil;
import qosi.fr.usingqosiframework.util.Preferences;
import qosi.fr.usingqosiframework.util.Reminder;

public class HomeTabTestFragment extends BaseHomeTabTestFragment
            implements  OnMapReadyCallback,
                        ActivityCompat.OnRequestPermissionsResultCallback,
                        TwoButtonDialogListener,
                        NumberPicker.OnValueChangeListener{

    @BindView(R.id.container_radio_group)
    RelativeLayout mContainerRadioGroup;
    @BindView(R.id.id_drive_options_group)
    Group mDriveOptionsGroup;
    @BindView(R.id.id_test_scenario_drive)
    RadioButton mDriveScenar;
    @BindView(R.id.id_test_scenario_drive_without_reminder)
    RadioButton mDriveScenarWithoutReminder;
    @BindView(R.id.id_test_scenario_full)
    RadioButton mFullScenar;
    @BindView(R.id.id_test_scenario_full_without_reminder)
    RadioButton mFullScenarWithoutReminder;
    @BindView(R.id.id_test_scenario_speed)
    RadioButton mSpeedScenar;
    @BindView(R.id.id_test_scenario_speed_without_reminder)
    RadioButton mSpeedScenarWithoutReminder;
    @BindView(R.id.id_rel_count_number)
    TextView mCountNb;
    @BindView(R.id.id_rel_interval_number)
    TextView mIntervalBtwTest;
    @BindView(R.id.id_test_max_duraction_result_tv)
    TextView mDurationResultTv;
    @BindView(R.id.id_test_max_traffic_result_tv)
    TextView mTrafficResultTv;
    @BindView(R.id.id_test_type_tv)
    TextView mTestTypeTv;
    @BindView(R.id.test_buttons_layout_with_reminder)
    View testButtonsLayoutWithReminder;
    @BindView(R.id.test_buttons_layout_without_reminder)
    View testButtonsLayoutWithoutReminder;
    @BindView(R.id.guideline_top_btn)
    Guideline topButtonGl;
    @BindView(R.id.id_launch_test_bg)
    ImageView mLaunchTestBg;
    @BindDrawable(R.drawable.button_drive_bg)
    Drawable buttonDriveBg;
    @BindDrawable(R.drawable.button_circle_bg)
    Drawable buttonCircleBg;

    private GoogleMap mMap;
    /**
     * Set when location permission is refused, and read and cleared in onResume so the refusal
     * dialog appears once.
     */
    private boolean mPermissionDenied = false;
    /**
     * Picker position to report on confirm: reset to 0 when a dialog opens, updated on each value
     * change, and set to -1 after it is posted.
     */
    private int mPickerResultPos;

    @Override
    protected void initDatas() {
        initMap();
        setDriveTestOptions();
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus delivers to the two subscribers below only between onStart and onStop, so
        // picker events posted while the fragment is stopped are not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume so that a reminder changed elsewhere is reflected in which button
        // layout is visible.
        showReminder();

        if (mPermissionDenied) {
            // The flag is cleared right after showing, so a later resume does not show the dialog
            // again unless another refusal occurs; the else branch re-applies location only if the
            // map has already been delivered.
            PermissionDeniedDialog.newInstance(true).show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), "dialog");
            mPermissionDenied = false;
        } else if(mMap!= null)
            this.enableMyLocation();
    }

    /**
     * Chooses between the two button layouts from the stored reminder: a missing reminder or one
     * set to OFF shows testButtonsLayoutWithReminder, and any other choice shows
     * testButtonsLayoutWithoutReminder.
     */
    private void showReminder() {
        Reminder reminder = Preferences.get(getActivity(),new Reminder.Reader());

        if ((reminder == null) || (reminder.getChoice() == Reminder.OFF)){
            testButtonsLayoutWithReminder.setVisibility(View.VISIBLE);
            testButtonsLayoutWithoutReminder.setVisibility(View.GONE);
        } else {
            testButtonsLayoutWithReminder.setVisibility(View.GONE);
            testButtonsLayoutWithoutReminder.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The first call adds a map fragment and waits for onMapReady; once the map exists, later
     * calls only re-apply the location.
     */
    protected void initMap(){
        if (mMap == null) {
            GMapUtil.addSupportMapFragment(HomeTabTestFragment.this, R.id.id_google_map_container)
                    .getMapAsync(HomeTabTestFragment.this);
        }else
            this.enableMyLocation();
     }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // If location permission is missing, this starts the permission request instead of moving
        // the camera.
        this.enableMyLocation();
    }

    private void enableMyLocation() {
        // When permission is missing, it requests it with code 5, which onRequestPermissionsResult
        // checks for. When permission is granted and the map is ready, it moves to the last known
        // location with the given zoom argument of 13.
        if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestPermission(getActivity(), 5,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);
        }else if (mMap != null)
            GMapUtil.setMyLastKnownLocationOnMap(getActivity(), mMap, false, 13, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode != 5) {
            return;
        }

        if (PermissionUtil.isPermissionGranted(permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Enable the my location layer if the permission has been granted.
            this.enableMyLocation();
        } else {
            // Display the missing permission error dialog when the fragments resume.
            mPermissionDenied = true;
        }
    }

    protected void setDriveTestOptions(){
        // Returns early, with nothing changed, if any bound view is missing, so it does nothing
        // until the views are bound.
        if(mContainerRadioGroup==null)
            return;
        if(mDriveOptionsGroup==null)
            return;
        if(mDriveScenar==null)
            return;
        if(mDriveScenarWithoutReminder==null)
            return;
        if(mFullScenar==null)
            return;
        if(mFullScenarWithoutReminder==null)
            return;
        if(mCountNb ==null)
            return;
        if(mIntervalBtwTest ==null)
            return;
        if(mDurationResultTv ==null)
            return;
        if(mTrafficResultTv ==null)
            return;
        if(mTestTypeTv ==null)
            return;

        // Duration and traffic go back to their first entries. Count, interval and test type keep
        // their current indices.
        mCurrentDuration = 0;
        mCurrentTaffic = 0;

        // Both full-scenario buttons are checked, and drive options are shown only if a drive
        // button is still checked afterwards.
        mFullScenar.setChecked(true);
        mFullScenarWithoutReminder.setChecked(true);
        if(!mDriveScenar.isChecked() && !mDriveScenarWithoutReminder.isChecked())
            mDriveOptionsGroup.setVisibility(View.GONE);
        else
            mDriveOptionsGroup.setVisibility(View.VISIBLE);
        mCountNb.setText(String.valueOf(mCountTestArr[mCurrentCount]));
        mIntervalBtwTest.setText(String.valueOf(mIntervalTestArr[mCurrentInterval]));
        mDurationResultTv.setText(mDurationArray[mCurrentDuration]);
        mTrafficResultTv.setText(mTrafficArray[mCurrentTaffic]);
        mTestTypeTv.setText(mTestTypeArray[mCurrentTestType]);
    }

    /**
     * Does nothing if the label or count array is missing or empty. Otherwise DataManager computes
     * the new index from the direction and the current index, and the array value at that index is
     * shown and stored.
     */
    protected void setCount(boolean isAdded){
        if(mCountNb == null)
            return;
        if(mCountTestArr == null)
            return;
        if(mCountTestArr.length <=0){
            return;
        }
        int current = DataManager.getInstance().addOrRemoveCount(isAdded, mCountTestArr, mCurrentCount);
        mCountNb.setText(String.valueOf(mCountTestArr[current]));
        mCurrentCount = current;
    }

    /**
     * Same flow as setCount, applied to the interval array and mCurrentInterval.
     */
    protected void setInterval(boolean isAdded){
        if(mIntervalBtwTest == null)
            return;
        if(mIntervalTestArr == null)
            return;
        if(mIntervalTestArr.length <=0){
            return;
        }
        int current =  DataManager.getInstance().addOrRemoveInterval(isAdded, mIntervalTestArr, mCurrentInterval);
        mIntervalBtwTest.setText(String.valueOf(mIntervalTestArr[current]));
        mCurrentInterval =  current;
    }

    @OnClick(R.id.id_launch_test_bg)
    public void onLaunchTestBgClick(){
        onLaunchTestClick();
    }

    @Optional
    @OnClick(R.id.id_rel_count_add)
    public void onCountAddClick(){
        setCount(true);
    }

    @Optional
    @OnClick(R.id.id_rel_count_remove)
    public void onCountRemoveClick(){
        setCount(false);
    }

    @Optional
    @OnClick(R.id.id_rel_interval_add)
    public void onIntervalAddClick(){
        setInterval(true);
    }

    @Optional
    @OnClick(R.id.id_rel_interval_remove)
    public void onIntervalRemoveClick(){
        setInterval(false);
    }

    @Optional
    @OnClick({R.id.id_test_scenario_full,R.id.id_test_scenario_drive, R.id.id_test_scenario_speed,
    R.id.id_test_scenario_full_without_reminder, R.id.id_test_scenario_drive_without_reminder,
    R.id.id_test_scenario_speed_without_reminder, R.id.id_test_reminder})
    public void onTestBtnClick(View view){
        onTestClick(view);
    }

    /**
     * Drive options are hidden first, so only the drive cases show them again. The launch button
     * stays hidden for drive, where the guideline is at 0.85. For full and speed it is visible
     * with the circle background and the guideline at 0.75.
     */
    protected void onTestClick(View view){
        if(mDriveOptionsGroup==null)
            return;
        mDriveOptionsGroup.setVisibility(View.GONE);

        switch (view.getId()){
            case R.id.id_test_scenario_full:
            case R.id.id_test_scenario_full_without_reminder:
                mChoice = "extra_full_test";
                mLaunchTestBtn.setVisibility(View.VISIBLE);
                mLaunchTestBg.setImageDrawable(buttonCircleBg);
                topButtonGl.setGuidelinePercent(0.75f);
                break;
            case R.id.id_test_scenario_drive:
            case R.id.id_test_scenario_drive_without_reminder:
                mDriveOptionsGroup.setVisibility(View.VISIBLE);
                mLaunchTestBtn.setVisibility(View.INVISIBLE);
                mLaunchTestBg.setImageDrawable(buttonDriveBg);
                topButtonGl.setGuidelinePercent(0.85f);
                mChoice = "extra_drive_test";
                break;
            case R.id.id_test_scenario_speed:
            case R.id.id_test_scenario_speed_without_reminder:
                mChoice = "extra_speed_test";
                mLaunchTestBtn.setVisibility(View.VISIBLE);
                mLaunchTestBg.setImageDrawable(buttonCircleBg);
                topButtonGl.setGuidelinePercent(0.75f);
                break;
            case R.id.id_test_reminder:
                 // The dialog is shown only when attached to an activity, but its listener is set
                 // either way. When the listener runs, it swaps the button layouts and re-checks
                 // the scenario in mChoice in the newly visible layout.
                 CustomDialogReminder reminderDialog = new CustomDialogReminder();
                if(getActivity() != null)
                    reminderDialog.show(getActivity().getSupportFragmentManager(),"CustomDialogReminder");
                reminderDialog.setDialogListener(()-> {
                    showReminder();
                    selectTestTabByChoice();
                });
                break;
        }
    }

    /**
     * An mChoice that matches none of the three values leaves the radio buttons unchanged.
     */
    private void selectTestTabByChoice(){
        switch (mChoice){
            case "extra_full_test":
                mFullScenar.setChecked(true);
                mFullScenarWithoutReminder.setChecked(true);
                break;
            case "extra_drive_test":
                mDriveScenar.setChecked(true);
                mDriveScenarWithoutReminder.setChecked(true);
                mDriveOptionsGroup.setVisibility(View.VISIBLE);
                break;
            case "extra_speed_test":
                mSpeedScenar.setChecked(true);
                mSpeedScenarWithoutReminder.setChecked(true);
                break;
        }
    }

    @Optional
    @OnClick({R.id.id_rel_traffic_max, R.id.id_rel_duration_max,R.id.id_test_type_btn})
    public void onPickerClick(View view){
        // The view id chooses the array and the code for the picker event: 2 is duration, 3 is
        // traffic, and any other id is test type with code 4.
        if(view.getId() == R.id.id_test_max_duraction_result_tv)
            EventBus.getDefault().post(new ShowNumberPickerDialogEvent(mDurationArray, 2));
        else if(view.getId() == R.id.id_test_max_traffic_result_tv)
            EventBus.getDefault().post(new ShowNumberPickerDialogEvent(mTrafficArray, 3));
        else
            EventBus.getDefault().post(new ShowNumberPickerDialogEvent(mTestTypeArray, 4));
    }

    @Subscribe
    public void onEventMainThread(UpdateNumberPickerUserChoiceEvent event){
        // Applies a confirmed picker position to the label and current index for the code: 4 is
        // test type, 3 is traffic, 2 is duration. It returns without change when the label or
        // array is missing or empty, and no bounds check is made on event.mPickerChoice.
        switch (event.mIntDef){
            case 4:
                if(mTestTypeTv ==null)
                    return;
                if(mTestTypeArray==null)
                    return;
                if(mTestTypeArray.length <=0)
                    return;
                mCurrentTestType = event.mPickerChoice;
                mTestTypeTv.setText(mTestTypeArray[event.mPickerChoice]);
                break;
            case 3:
                if(mTrafficResultTv ==null)
                    return;
                if(mTrafficArray==null)
                    return;
                if(mTrafficArray.length <=0)
                    return;
                mCurrentTaffic = event.mPickerChoice;
                mTrafficResultTv.setText(mTrafficArray[event.mPickerChoice]);
                break;
            case 2:
                if(mDurationResultTv ==null)
                    return;
                if(mDurationArray==null)
                    return;
                if(mDurationArray.length <=0)
                    return;
                mCurrentDuration = event.mPickerChoice;
                mDurationResultTv.setText(mDurationArray[event.mPickerChoice]);
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(ShowNumberPickerDialogEvent event) {
        // Opens a picker on the given array and passes this fragment as listener for both its
        // buttons and its value changes; the position is reset so confirming without scrolling
        // reports 0.
        mPickerResultPos = 0;
        NumberPickerDialog.newInstance(event.mArray, this, this, event.mIntDef)
                .showDialog(getActivity(), NumberPickerDialog.class.getCanonicalName());
    }


    @Override
    public void onValidButtonClick(int intDef) {
        // Posts the stored position with the same code the dialog was opened with, so the update
        // subscriber above changes the matching field. Codes other than 2, 3 and 4 post nothing.
        switch (intDef){
            case 2:
                EventBus.getDefault().post(new UpdateNumberPickerUserChoiceEvent(mPickerResultPos,2));
                mPickerResultPos=-1;
                break;
            case 3:
                EventBus.getDefault().post(new UpdateNumberPickerUserChoiceEvent(mPickerResultPos, 3));
                mPickerResultPos=-1;
                break;
            case 4:
                EventBus.getDefault().post(new UpdateNumberPickerUserChoiceEvent(mPickerResultPos, 4));
                mPickerResultPos=-1;
                break;
        }
    }

    @Override
    public void onCancelButtonClick(int intDef) {}

    @Override
    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        // Stores the picker's value minus one, so a picker showing value 3 reports position 2.
        mPickerResultPos = numberPicker.getValue() -1;
    }

}
