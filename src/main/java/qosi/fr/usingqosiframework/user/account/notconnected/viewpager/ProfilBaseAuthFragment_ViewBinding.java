/*
 * Copies the fragment's five sign-up error messages from the source view's resources into its
 * fields, and later drops the reference to the fragment on unbind.
 */
package qosi.fr.usingqosiframework.user.account.notconnected.viewpager;

import android.content.res.Resources;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import qosi.fr.usingqosiframework.R;

/** Binds ProfilBaseAuthFragment's @BindString fields (resources only, no views). */
public class ProfilBaseAuthFragment_ViewBinding implements Unbinder {
  private ProfilBaseAuthFragment target;

  @UiThread
  public ProfilBaseAuthFragment_ViewBinding(ProfilBaseAuthFragment target, View source) {
    this.target = target;

    // The strings are read once, at binding time, so they keep the language in use then until the
    // fragment is bound again.
    Resources res = source.getContext().getResources();
    target.mErrEmailStr = res.getString(R.string.profile_error_email);
    target.mErrPasswordStr = res.getString(R.string.profile_error_password);
    target.mErrConfirmPasswordStr = res.getString(R.string.profile_error_confirm_password);
    target.mErrFirstnameStr = res.getString(R.string.profile_error_firstname);
    target.mErrLastnameStr = res.getString(R.string.profile_error_lastname);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, so each binding may be unbound only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Only this reference is cleared; the strings stay in the fragment's fields.
    target = null;
  }
}
