/*
 * Binds the fragment's two map containers by view id. Both lookups are optional, so a container
 * missing from the layout leaves its field null instead of throwing.
 */
package qosi.fr.usingqosiframework.history.map;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import qosi.fr.usingqosiframework.R;

public class HistoryTabMapFragment_ViewBinding implements Unbinder {
  private HistoryTabMapFragment target;

  public HistoryTabMapFragment_ViewBinding(HistoryTabMapFragment target, View source) {
    this.target = target;

    target.mapHuaweiHistory = Utils.findOptionalViewAsType(source, R.id.id_map_huawei_history, "field 'mapHuaweiHistory'", FrameLayout.class);
    target.mapHistory = Utils.findOptionalViewAsType(source, R.id.id_map_history, "field 'mapHistory'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    HistoryTabMapFragment target = this.target;
    // Unbinding is allowed only once; after the target is cleared, a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapHuaweiHistory = null;
    target.mapHistory = null;
  }
}
