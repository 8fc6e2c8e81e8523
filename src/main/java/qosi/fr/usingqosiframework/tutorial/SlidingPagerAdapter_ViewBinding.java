/*
 * Looks up a tutorial page's image, title and description views and stores them in the adapter's
 * fields. All three lookups are required, so a page layout missing any id fails at bind time.
 * unbind() clears the fields and then throws if it is called again.
 */
package qosi.fr.usingqosiframework.tutorial;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import qosi.fr.usingqosiframework.R;

public class SlidingPagerAdapter_ViewBinding implements Unbinder {
  private SlidingPagerAdapter target;

  public SlidingPagerAdapter_ViewBinding(SlidingPagerAdapter target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.id_sliding_img_iv, "field 'imageView'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.id_sliding_img_tv, "field 'textView'", TextView.class);
    target.descTextView = Utils.findRequiredViewAsType(source, R.id.id_desc_textview, "field 'descTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    SlidingPagerAdapter target = this.target;
    // Clearing the target first makes a repeated unbind fail loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.textView = null;
    target.descTextView = null;
  }
}
