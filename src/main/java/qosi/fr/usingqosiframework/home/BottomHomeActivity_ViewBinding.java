/*
 * Extends the base binding. The super constructor binds the content frame and navigation first.
 * This class then binds the header image with a click listener that calls onHeaderClick, and
 * copies five resource strings into the activity. unbind clears the header field and its listener,
 * then delegates to the base to clear the rest.
 */
package qosi.fr.usingqosiframework.home;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import qosi.fr.usingqosiframework.R;

public class BottomHomeActivity_ViewBinding extends BaseBottomHomeActivity_ViewBinding {
  private BottomHomeActivity target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View headerView;

  public BottomHomeActivity_ViewBinding(BottomHomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BottomHomeActivity_ViewBinding(final BottomHomeActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.inc_toolbar_with_center_logo_image, "field 'headerImageView' and method 'onHeaderClick'");
    target.headerImageView = Utils.castView(view, R.id.inc_toolbar_with_center_logo_image, "field 'headerImageView'", AppCompatImageView.class);
    headerView = view;
    // The debouncing listener can drop taps that come in quick succession, so only accepted clicks
    // advance the header tap counter.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeaderClick();
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    // Set during the bind call inside the base onCreate, which is why BottomHomeActivity can read
    // these strings right after super.onCreate.
    target.termsAndPolicy = res.getString(R.string.terms_and_policy);
    target.code = res.getString(R.string.code);
    target.monitorActivationString = res.getString(R.string.monitor_activation);
    target.cellularActivationString = res.getString(R.string.cellular_activation);
    target.gpsActivationString = res.getString(R.string.gps_activation);
  }

  @Override
  public void unbind() {
    BottomHomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerImageView = null;

    // Removes the listener so the view no longer calls into the unbound activity.
    headerView.setOnClickListener(null);
    headerView = null;

    super.unbind();
  }
}
