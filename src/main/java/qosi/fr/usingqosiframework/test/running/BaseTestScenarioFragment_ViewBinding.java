/*
 * Binds the four progress views of the running-test fragment from the root view using optional
 * lookups. A layout without one of these ids leaves that field null instead of failing, which is
 * why BaseTestScenarioFragment checks each view before use. unbind nulls the fields and throws if
 * called again.
 */
package qosi.fr.usingqosiframework.test.running;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import qosi.fr.qosiui.Test.View.QSBitrateView;
import qosi.fr.qosiui.Test.View.QSRadialBitrateView;
import qosi.fr.qosiui.Test.View.QSScenarioTimelineView;
import qosi.fr.usingqosiframework.R;

public class BaseTestScenarioFragment_ViewBinding implements Unbinder {
  private BaseTestScenarioFragment target;

  @UiThread
  public BaseTestScenarioFragment_ViewBinding(BaseTestScenarioFragment target, View source) {
    this.target = target;

    target.mProgressBar = Utils.findOptionalViewAsType(source, R.id.id_video_progressbar, "field 'mProgressBar'", ProgressBar.class);
    target.mTimelineView = Utils.findOptionalViewAsType(source, R.id.id_timelineview, "field 'mTimelineView'", QSScenarioTimelineView.class);
    target.mGaugeView = Utils.findOptionalViewAsType(source, R.id.id_bitrate_gauge_view, "field 'mGaugeView'", QSRadialBitrateView.class);
    target.mInstantBitrateView = Utils.findOptionalViewAsType(source, R.id.instant_bitrate, "field 'mInstantBitrateView'", QSBitrateView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseTestScenarioFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a later unbind fail at once instead of nulling the fields a
    // second time.
    this.target = null;

    target.mProgressBar = null;
    target.mTimelineView = null;
    target.mGaugeView = null;
    target.mInstantBitrateView = null;
  }
}
