/*
 * Binds a HomeTabTestFragment's view fields, click handlers and two drawables to a layout using
 * ButterKnife helpers, and releases them again. The constructor first lets the base binding bind
 * its own fields, then looks up each id in source and assigns the result to the target. Most
 * lookups are optional, so whole sections of the layout may be absent. Each view that gets a
 * listener is also kept in a private field so that unbind can detach it. unbind may run only once
 * after construction, and clears this class's bindings before the base class's.
 */
package qosi.fr.usingqosiframework.test.before;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import qosi.fr.usingqosiframework.R;

public class HomeTabTestFragment_ViewBinding extends BaseHomeTabTestFragment_ViewBinding {
  /**
   * The fragment being bound, set to null by unbind; a null here means bindings were already
   * cleared.
   */
  private HomeTabTestFragment target;

  /**
   * This and the following View fields keep only views that actually received a click listener, so
   * unbind knows which listeners to remove; each stays null when its id is missing from the
   * layout.
   */
  private View fullScenarView;

  private View speedScenarView;

  private View driveScenarView;

  private View fullScenarWithoutReminderView;

  private View speedScenarWithoutReminderView;

  private View driveScenarWithoutReminderView;

  private View durationResultTvView;

  private View trafficResultTvView;

  private View launchTestBgView;

  private View testTypeTvView;

  private View countAddBtnView;

  private View countRemoveBtnView;

  private View intervalAddBtnView;

  private View intervalRemoveBtnView;

  private View reminderView;

  public HomeTabTestFragment_ViewBinding(final HomeTabTestFragment target, View source) {
    // The base binding runs first, so its fields are already set on target before the lookups
    // below.
    super(target, source);

    this.target = target;

    View view;
    // Optional lookups yield null instead of throwing when the layout lacks the id, so the
    // fragment must tolerate null in these fields.
    target.mDriveOptionsGroup = Utils.findOptionalViewAsType(source, R.id.id_drive_options_group, "field 'mDriveOptionsGroup'", Group.class);
    target.mContainerRadioGroup = Utils.findOptionalViewAsType(source, R.id.container_radio_group, "field 'mContainerRadioGroup'", RelativeLayout.class);
    // This fetch, cast, then conditional listener pattern repeats for each optional clickable
    // view: castView lets a null view through but fails if the found view has the wrong type, and
    // the listener is attached only when the view exists.
    view = source.findViewById(R.id.id_test_scenario_full);
    target.mFullScenar = Utils.castView(view, R.id.id_test_scenario_full, "field 'mFullScenar'", RadioButton.class);
    if (view != null) {
      fullScenarView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // The clicked view is passed on so the single handler can tell which scenario button
          // fired; the six scenario radio buttons and the reminder view all share it.
          target.onTestBtnClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.id_test_scenario_speed);
    target.mSpeedScenar = Utils.castView(view, R.id.id_test_scenario_speed, "field 'mSpeedScenar'", RadioButton.class);
    if (view != null) {
      speedScenarView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTestBtnClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.id_test_scenario_drive);
    target.mDriveScenar = Utils.castView(view, R.id.id_test_scenario_drive, "field 'mDriveScenar'", RadioButton.class);
    if (view != null) {
      driveScenarView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTestBtnClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.id_test_scenario_full_without_reminder);
    target.mFullScenarWithoutReminder = Utils.castView(view, R.id.id_test_scenario_full_without_reminder, "field 'mFullScenarWithoutReminder'", RadioButton.class);
    if (view != null) {
      fullScenarWithoutReminderView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTestBtnClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.id_test_scenario_speed_without_reminder);
    target.mSpeedScenarWithoutReminder = Utils.castView(view, R.id.id_test_scenario_speed_without_reminder, "field 'mSpeedScenarWithoutReminder'", RadioButton.class);
    if (view != null) {
      speedScenarWithoutReminderView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTestBtnClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.id_test_scenario_drive_without_reminder);
    target.mDriveScenarWithoutReminder = Utils.castView(view, R.id.id_test_scenario_drive_without_reminder, "field 'mDriveScenarWithoutReminder'", RadioButton.class);
    if (view != null) {
      driveScenarWithoutReminderView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTestBtnClick(p0);
        }
      });
    }
    // Assigned straight from findViewById with no type check or listener, so these fields are null
    // when the ids are absent.
    target.testButtonsLayoutWithReminder = source.findViewById(R.id.test_buttons_layout_with_reminder);
    target.testButtonsLayoutWithoutReminder = source.findViewById(R.id.test_buttons_layout_without_reminder);
    target.mCountNb = Utils.findOptionalViewAsType(source, R.id.id_rel_count_number, "field 'mCountNb'", TextView.class);
    target.mIntervalBtwTest = Utils.findOptionalViewAsType(source, R.id.id_rel_interval_number, "field 'mIntervalBtwTest'", TextView.class);
    view = source.findViewById(R.id.id_test_max_duraction_result_tv);
    target.mDurationResultTv = Utils.castView(view, R.id.id_test_max_duraction_result_tv, "field 'mDurationResultTv'", TextView.class);
    if (view != null) {
      durationResultTvView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // onPickerClick is shared by the duration, traffic and test type text views, again
          // distinguished by the view argument.
          target.onPickerClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.id_test_max_traffic_result_tv);
    target.mTrafficResultTv = Utils.castView(view, R.id.id_test_max_traffic_result_tv, "field 'mTrafficResultTv'", TextView.class);
    if (view != null) {
      trafficResultTvView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onPickerClick(p0);
        }
      });
    }
    // Unlike the others, this view is required: findRequiredView throws if the id is missing. That
    // is why there is no null check here, and why unbind clears its listener unconditionally.
    view = Utils.findRequiredView(source, R.id.id_launch_test_bg, "method 'onLaunchTestBgClick'");
    target.mLaunchTestBg = Utils.castView(view, R.id.id_launch_test_bg, "field 'mLaunchTestBg'", ImageView.class);
    launchTestBgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The launch handler takes no argument, since only this one view calls it.
        target.onLaunchTestBgClick();
      }
    });
    view = source.findViewById(R.id.id_test_type_tv);
    target.mTestTypeTv = Utils.castView(view, R.id.id_test_type_tv, "field 'mTestTypeTv'", TextView.class);
    if (view != null) {
      testTypeTvView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onPickerClick(p0);
        }
      });
    }
    // A required guideline with no listener; a missing id fails binding instead of leaving a null.
    target.topButtonGl = Utils.findRequiredViewAsType(source, R.id.guideline_top_btn, "field 'topButtonGl'", Guideline.class);
    // The four count and interval buttons are bound only for their clicks; no field on target
    // refers to them.
    view = source.findViewById(R.id.id_test_count_btn_add);
    if (view != null) {
      countAddBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onCountAddClick();
        }
      });
    }
    view = source.findViewById(R.id.id_test_count_btn_remove);
    if (view != null) {
      countRemoveBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onCountRemoveClick();
        }
      });
    }
    view = source.findViewById(R.id.id_test_interval_btn_add);
    if (view != null) {
      intervalAddBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onIntervalAddClick();
        }
      });
    }
    view = source.findViewById(R.id.id_test_interval_btn_remove);
    if (view != null) {
      intervalRemoveBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onIntervalRemoveClick();
        }
      });
    }
    view = source.findViewById(R.id.id_test_reminder);
    if (view != null) {
      reminderView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTestBtnClick(p0);
        }
      });
    }

    // Drawables are resolved through the layout's own context, and ContextCompat handles platform
    // versions that lack the newer getDrawable overload.
    Context context = source.getContext();
    target.buttonCircleBg = ContextCompat.getDrawable(context, R.drawable.button_circle_bg);
    target.buttonDriveBg = ContextCompat.getDrawable(context, R.drawable.button_drive_bg);
  }

  @Override
  public void unbind() {
    HomeTabTestFragment target = this.target;
    // Calling unbind twice fails fast here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before any other work, so a second call hits the guard above even if a
    // later step throws.
    this.target = null;

    // Nulling the fragment's fields stops it from holding views after unbinding; the drawables
    // assigned in the constructor are left in place.
    target.mDriveOptionsGroup = null;
    target.mContainerRadioGroup = null;
    target.mFullScenar = null;
    target.mSpeedScenar = null;
    target.mDriveScenar = null;
    target.mFullScenarWithoutReminder = null;
    target.mSpeedScenarWithoutReminder = null;
    target.mDriveScenarWithoutReminder = null;
    target.testButtonsLayoutWithReminder = null;
    target.testButtonsLayoutWithoutReminder = null;
    target.mCountNb = null;
    target.mIntervalBtwTest = null;
    target.mDurationResultTv = null;
    target.mTrafficResultTv = null;
    target.mLaunchTestBg = null;
    target.mTestTypeTv = null;
    target.topButtonGl = null;

    // Each anonymous listener captures target, so removing it from the view breaks the reference
    // from the view tree back to the fragment. The null check skips views that were absent when
    // bound.
    if (fullScenarView != null) {
      fullScenarView.setOnClickListener(null);
      fullScenarView = null;
    }
    if (speedScenarView != null) {
      speedScenarView.setOnClickListener(null);
      speedScenarView = null;
    }
    if (driveScenarView != null) {
      driveScenarView.setOnClickListener(null);
      driveScenarView = null;
    }
    if (fullScenarWithoutReminderView != null) {
      fullScenarWithoutReminderView.setOnClickListener(null);
      fullScenarWithoutReminderView = null;
    }
    if (speedScenarWithoutReminderView != null) {
      speedScenarWithoutReminderView.setOnClickListener(null);
      speedScenarWithoutReminderView = null;
    }
    if (driveScenarWithoutReminderView != null) {
      driveScenarWithoutReminderView.setOnClickListener(null);
      driveScenarWithoutReminderView = null;
    }
    if (durationResultTvView != null) {
      durationResultTvView.setOnClickListener(null);
      durationResultTvView = null;
    }
    if (trafficResultTvView != null) {
      trafficResultTvView.setOnClickListener(null);
      trafficResultTvView = null;
    }
    // No null check, since the constructor always sets this field or throws first.
    launchTestBgView.setOnClickListener(null);
    launchTestBgView = null;
    if (testTypeTvView != null) {
      testTypeTvView.setOnClickListener(null);
      testTypeTvView = null;
    }
    if (countAddBtnView != null) {
      countAddBtnView.setOnClickListener(null);
      countAddBtnView = null;
    }
    if (countRemoveBtnView != null) {
      countRemoveBtnView.setOnClickListener(null);
      countRemoveBtnView = null;
    }
    if (intervalAddBtnView != null) {
      intervalAddBtnView.setOnClickListener(null);
      intervalAddBtnView = null;
    }
    if (intervalRemoveBtnView != null) {
      intervalRemoveBtnView.setOnClickListener(null);
      intervalRemoveBtnView = null;
    }
    if (reminderView != null) {
      reminderView.setOnClickListener(null);
      reminderView = null;
    }

    // The base binding is released last, reversing the order used in the constructor.
    super.unbind();
  }
}
