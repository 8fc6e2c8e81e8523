/*
 * Links ProfilSignUpFragment's annotated fields to the views of an inflated layout and clears them
 * again. The constructor lets the base binding fill the inherited fields first, then looks up each
 * view by id. unbind() nulls this class's fields before handing over to the base class, and it may
 * run only once per binding.
 */
package qosi.fr.usingqosiframework.user.account.notconnected.signup;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.ui.component.VerticalTextView;
import qosi.fr.usingqosiframework.user.account.notconnected.viewpager.ProfilBaseAuthFragment_ViewBinding;

public class ProfilSignUpFragment_ViewBinding extends ProfilBaseAuthFragment_ViewBinding {
  private ProfilSignUpFragment target;

  /**
   * Each lookup fails with an exception naming the field if the id is absent or the view has a
   * different type. Because of this, a layout that lacks any of these ids cannot be bound.
   */
  public ProfilSignUpFragment_ViewBinding(ProfilSignUpFragment target, View source) {
    super(target, source);

    // The target is kept only so that unbind() can find it; a null target marks the binding as
    // already cleared.
    this.target = target;

    target.caption = Utils.findRequiredViewAsType(source, R.id.caption, "field 'caption'", VerticalTextView.class);
    target.parent = Utils.findRequiredViewAsType(source, R.id.root, "field 'parent'", ViewGroup.class);
    target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.id_profil_email_input_layout, "field 'mEmailInput'", TextInputLayout.class);
    target.mEmailEdt = Utils.findRequiredViewAsType(source, R.id.id_profil_email_input_edit, "field 'mEmailEdt'", TextInputEditText.class);
    target.mPasswordInput = Utils.findRequiredViewAsType(source, R.id.id_profil_password_input_layout, "field 'mPasswordInput'", TextInputLayout.class);
    target.mPasswordEdt = Utils.findRequiredViewAsType(source, R.id.id_profil_password_input_edit, "field 'mPasswordEdt'", TextInputEditText.class);
    target.mConfirmPasswordInput = Utils.findRequiredViewAsType(source, R.id.id_profil_confirm_password_input_layout, "field 'mConfirmPasswordInput'", TextInputLayout.class);
    target.mConfirmPasswordEdt = Utils.findRequiredViewAsType(source, R.id.id_profil_confirm_password_edit, "field 'mConfirmPasswordEdt'", TextInputEditText.class);
    target.mFirstnameInput = Utils.findRequiredViewAsType(source, R.id.id_profil_firstname_input_layout, "field 'mFirstnameInput'", TextInputLayout.class);
    target.mFirstnameEdt = Utils.findRequiredViewAsType(source, R.id.id_profil_firstname_input_edit, "field 'mFirstnameEdt'", TextInputEditText.class);
    target.mLastnameInput = Utils.findRequiredViewAsType(source, R.id.id_profil_lastname_input_layout, "field 'mLastnameInput'", TextInputLayout.class);
    target.mLastnameEdt = Utils.findRequiredViewAsType(source, R.id.id_profil_lastname_input_edit, "field 'mLastnameEdt'", TextInputEditText.class);
    // Every one of the five lookups is required, so the filtering step finds no null to drop and
    // the list always holds five views.
    target.views = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.id_profil_email_input_edit, "field 'views'"), 
        Utils.findRequiredView(source, R.id.id_profil_password_input_edit, "field 'views'"), 
        Utils.findRequiredView(source, R.id.id_profil_confirm_password_edit, "field 'views'"), 
        Utils.findRequiredView(source, R.id.id_profil_firstname_input_edit, "field 'views'"), 
        Utils.findRequiredView(source, R.id.id_profil_lastname_input_edit, "field 'views'"));
  }

  @Override
  public void unbind() {
    ProfilSignUpFragment target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the destroyed view tree from the fragment, which can outlive its
    // views.
    target.caption = null;
    target.parent = null;
    target.mEmailInput = null;
    target.mEmailEdt = null;
    target.mPasswordInput = null;
    target.mPasswordEdt = null;
    target.mConfirmPasswordInput = null;
    target.mConfirmPasswordEdt = null;
    target.mFirstnameInput = null;
    target.mFirstnameEdt = null;
    target.mLastnameInput = null;
    target.mLastnameEdt = null;
    target.views = null;

    // The base fields are cleared last, mirroring the constructor, which bound them first.
    super.unbind();
  }
}
