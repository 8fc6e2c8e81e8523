/*
 * Assigns the picker and image fields of NumberPickerDialog and gives both buttons debouncing
 * click listeners. Each listener forwards the clicked view to the shared onClick, which tells the
 * buttons apart by id. unbind clears those fields and listeners once; a second call throws
 * IllegalStateException.
 */
package qosi.fr.usingqosiframework.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import qosi.fr.usingqosiframework.R;

public class NumberPickerDialog_ViewBinding implements Unbinder {
  private NumberPickerDialog target;

  private View view2131362076;

  private View view2131362080;

  @UiThread
  public NumberPickerDialog_ViewBinding(final NumberPickerDialog target, View source) {
    this.target = target;

    View view;
    target.mFakeDisclusureUp = Utils.findRequiredViewAsType(source, R.id.id_dialogfrg_numberpicker_disclosure_up, "field 'mFakeDisclusureUp'", ImageView.class);
    target.mNumberPicker = Utils.findRequiredViewAsType(source, R.id.id_dialogfrg_numberpicker_np, "field 'mNumberPicker'", NumberPicker.class);
    view = Utils.findRequiredView(source, R.id.id_dialogfrg_numberpicker_cancel_btn, "method 'onClick'");
    view2131362076 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passing p0 on is what lets onClick choose between cancel and valid.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_dialogfrg_numberpicker_valid_btn, "method 'onClick'");
    view2131362080 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NumberPickerDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the cleanup below, so even a cleanup that fails partway cannot be
    // repeated.
    this.target = null;

    target.mFakeDisclusureUp = null;
    target.mNumberPicker = null;

    // Clearing the listeners releases the dialog held by each listener, and nulling the fields
    // drops the views.
    view2131362076.setOnClickListener(null);
    view2131362076 = null;
    view2131362080.setOnClickListener(null);
    view2131362080 = null;
  }
}
