/*
 * Finds the title, the message and both buttons of TitleMessageTwoBtnDialog and assigns them to
 * its fields. No listeners are set here, since the dialog registers itself on the buttons in
 * onCreateView. unbind nulls the four fields and may run only once per binding.
 */
package qosi.fr.usingqosiframework.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import qosi.fr.usingqosiframework.R;

public class TitleMessageTwoBtnDialog_ViewBinding implements Unbinder {
  private TitleMessageTwoBtnDialog target;

  @UiThread
  public TitleMessageTwoBtnDialog_ViewBinding(TitleMessageTwoBtnDialog target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing or of the wrong type, naming the field in the
    // message.
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.id_dialogfrg_two_btn_title, "field 'mTitleTv'", TextView.class);
    target.mMessageTv = Utils.findRequiredViewAsType(source, R.id.id_dialogfrg_two_btn_message, "field 'mMessageTv'", TextView.class);
    target.mValidBtn = Utils.findRequiredViewAsType(source, R.id.id_dialogfrg_two_btn_valid_btn, "field 'mValidBtn'", Button.class);
    target.mCancelOrNeutralBtn = Utils.findRequiredViewAsType(source, R.id.id_dialogfrg_two_btn_cancel_btn, "field 'mCancelOrNeutralBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TitleMessageTwoBtnDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mMessageTv = null;
    target.mValidBtn = null;
    target.mCancelOrNeutralBtn = null;
  }
}
