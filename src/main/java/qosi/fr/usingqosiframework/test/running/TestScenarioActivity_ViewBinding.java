/*
 * Finds the views of the test scenario activity in a root view, stores them in the activity's
 * fields, and clears them again on unbind(). The embedded layout is the only required view. Every
 * other field uses an optional lookup and stays null when its id is missing from the layout, so
 * activity code must null-check those fields. unbind() works once per instance: the target
 * reference is cleared first, so a second call throws.
 */
package qosi.fr.usingqosiframework.test.running;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import qosi.fr.qosiui.Test.View.QSBitrateView;
import qosi.fr.qosiui.Test.View.QSRadialBitrateView;
import qosi.fr.qosiui.Test.View.QSScenarioTimelineView;
import qosi.fr.usingqosiframework.R;

public class TestScenarioActivity_ViewBinding implements Unbinder {
  private TestScenarioActivity target;

  public TestScenarioActivity_ViewBinding(TestScenarioActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public TestScenarioActivity_ViewBinding(TestScenarioActivity target, View source) {
    this.target = target;

    // A required lookup throws an exception naming the field if the id is missing or the view has
    // another type.
    target.mEmbeddedLayout = Utils.findRequiredViewAsType(source, R.id.embedded_layout_for_test, "field 'mEmbeddedLayout'", RelativeLayout.class);
    // An optional lookup returns null instead of throwing, so layouts without progress, bitrate,
    // timeline or gauge views still bind.
    target.mProgressBar = Utils.findOptionalViewAsType(source, R.id.id_video_progressbar, "field 'mProgressBar'", ProgressBar.class);
    target.mAverageMbps = Utils.findOptionalViewAsType(source, R.id.id_average_mbps, "field 'mAverageMbps'", TextView.class);
    target.mAverageBitrateUnit = Utils.findOptionalViewAsType(source, R.id.id_average_bitrate_unit, "field 'mAverageBitrateUnit'", TextView.class);
    target.mPleaseWait = Utils.findOptionalViewAsType(source, R.id.id_wait_between_test_tv, "field 'mPleaseWait'", TextView.class);
    target.mElapsedTime = Utils.findOptionalViewAsType(source, R.id.id_elapsed_time, "field 'mElapsedTime'", TextView.class);
    target.mCurrentMbps = Utils.findOptionalViewAsType(source, R.id.id_current_mbps, "field 'mCurrentMbps'", TextView.class);
    target.mCurrentActionIcon = Utils.findOptionalViewAsType(source, R.id.id_current_icon, "field 'mCurrentActionIcon'", ImageView.class);
    target.mTimelineView = Utils.findOptionalViewAsType(source, R.id.id_timelineview, "field 'mTimelineView'", QSScenarioTimelineView.class);
    target.mGaugeView = Utils.findOptionalViewAsType(source, R.id.id_bitrate_gauge_view, "field 'mGaugeView'", QSRadialBitrateView.class);
    target.mInstantBitrateView = Utils.findOptionalViewAsType(source, R.id.instant_bitrate, "field 'mInstantBitrateView'", QSBitrateView.class);
    target.testNameOptional = Utils.findOptionalViewAsType(source, R.id.id_testname_optional, "field 'testNameOptional'", TextView.class);
  }

  @Override
  public void unbind() {
    TestScenarioActivity target = this.target;
    // Guards against a second unbind, which would otherwise silently null fields that a later
    // binding had filled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Drops the reference before clearing fields, so this object no longer holds the activity.
    this.target = null;

    target.mEmbeddedLayout = null;
    target.mProgressBar = null;
    target.mAverageMbps = null;
    target.mAverageBitrateUnit = null;
    target.mPleaseWait = null;
    target.mElapsedTime = null;
    target.mCurrentMbps = null;
    target.mCurrentActionIcon = null;
    target.mTimelineView = null;
    target.mGaugeView = null;
    target.mInstantBitrateView = null;
    target.testNameOptional = null;
  }
}
