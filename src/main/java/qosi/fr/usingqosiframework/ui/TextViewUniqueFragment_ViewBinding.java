/*
 * Stores the fragment's single text view in mTextview and clears it on unbind(). The lookup is
 * required, so a layout missing the id fails at bind time.
 */
package qosi.fr.usingqosiframework.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import qosi.fr.usingqosiframework.R;

public class TextViewUniqueFragment_ViewBinding implements Unbinder {
  private TextViewUniqueFragment target;

  public TextViewUniqueFragment_ViewBinding(TextViewUniqueFragment target, View source) {
    this.target = target;

    target.mTextview = Utils.findRequiredViewAsType(source, R.id.id_textview, "field 'mTextview'", TextView.class);
  }

  @Override
  public void unbind() {
    TextViewUniqueFragment target = this.target;
    // Clearing the target first makes a second unbind throw instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextview = null;
  }
}
