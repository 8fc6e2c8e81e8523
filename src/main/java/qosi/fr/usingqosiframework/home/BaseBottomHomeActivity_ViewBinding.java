/*
 * Binds the home activity's content frame and bottom navigation view. Both lookups are required
 * and throw if the id is missing or the type differs. unbind clears both fields and throws if
 * called a second time; subclass bindings call it after clearing their own fields.
 */
package qosi.fr.usingqosiframework.home;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import qosi.fr.usingqosiframework.R;

public class BaseBottomHomeActivity_ViewBinding implements Unbinder {
  private BaseBottomHomeActivity target;

  public BaseBottomHomeActivity_ViewBinding(BaseBottomHomeActivity target) {
    // Uses the window's decor view as the search root, which contains the views set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public BaseBottomHomeActivity_ViewBinding(BaseBottomHomeActivity target, View source) {
    this.target = target;

    target.mContentView = Utils.findRequiredViewAsType(source, R.id.id_home_navigation_content, "field 'mContentView'", FrameLayout.class);
    target.navigation = Utils.findRequiredViewAsType(source, R.id.id_home_bottom_navigation, "field 'navigation'", BottomNavigationView.class);
  }

  @Override
  public void unbind() {
    BaseBottomHomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentView = null;
    target.navigation = null;
  }
}
