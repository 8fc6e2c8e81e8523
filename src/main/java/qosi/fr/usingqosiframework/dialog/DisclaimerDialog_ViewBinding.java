/*
 * Connects DisclaimerDialog to the views of its inflated layout. It assigns the two EditText
 * fields and the OK button, and registers listeners that forward OK and cancel clicks and both
 * checkbox changes to the dialog's handler methods. Each view that gets a listener is kept in its
 * own field so unbind can detach it. unbind clears the dialog's fields, the listeners and those
 * references, and may run only once per binding.
 */
package qosi.fr.usingqosiframework.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import qosi.fr.usingqosiframework.R;

public class DisclaimerDialog_ViewBinding implements Unbinder {
  private DisclaimerDialog target;

  private View view2131362087;

  private View view2131362090;

  private View view2131362088;

  private View view2131362086;

  @UiThread
  public DisclaimerDialog_ViewBinding(final DisclaimerDialog target, View source) {
    this.target = target;

    View view;
    target.mTermEdt = Utils.findRequiredViewAsType(source, R.id.id_disclaimer_term_text, "field 'mTermEdt'", EditText.class);
    target.mPolicyEdt = Utils.findRequiredViewAsType(source, R.id.id_disclaimer_policy_text, "field 'mPolicyEdt'", EditText.class);
    // One lookup serves both the mOkBtn field and the click handler; castView then checks that the
    // view is a Button.
    view = Utils.findRequiredView(source, R.id.id_disclaimer_ok_button, "field 'mOkBtn' and method 'onOkBtnClick'");
    target.mOkBtn = Utils.castView(view, R.id.id_disclaimer_ok_button, "field 'mOkBtn'", Button.class);
    view2131362087 = view;
    // The debouncing listener drops clicks that arrive in quick succession before they reach
    // onOkBtnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkBtnClick();
      }
    });
    // The checkbox view is cast to CompoundButton to attach the listener; a view of any other type
    // fails with ClassCastException.
    view = Utils.findRequiredView(source, R.id.id_disclaimer_term_checkbox, "method 'onTermCheckBoxClick'");
    view2131362090 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onTermCheckBoxClick(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_disclaimer_policy_checkbox, "method 'onPolicyCheckBoxClick'");
    view2131362088 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onPolicyCheckBoxClick(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_disclaimer_cancel_button, "method 'onCancelBtnClick'");
    view2131362086 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelBtnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DisclaimerDialog target = this.target;
    // A null target means unbind already ran; calling it again throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTermEdt = null;
    target.mPolicyEdt = null;
    target.mOkBtn = null;

    // Detaching the listeners matters because each anonymous listener holds the dialog, so the
    // views would otherwise keep it reachable.
    view2131362087.setOnClickListener(null);
    view2131362087 = null;
    ((CompoundButton) view2131362090).setOnCheckedChangeListener(null);
    view2131362090 = null;
    ((CompoundButton) view2131362088).setOnCheckedChangeListener(null);
    view2131362088 = null;
    view2131362086.setOnClickListener(null);
    view2131362086 = null;
  }
}
