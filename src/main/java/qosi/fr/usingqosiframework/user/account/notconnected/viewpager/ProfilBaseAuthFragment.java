package qosi.fr.usingqosiframework.user.account.notconnected.viewpager;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindString;

import qosi.fr.usingqosiframework.R;

/**
 * A page of the account pager whose vertical caption (R.id.caption, in a ConstraintLayout) folds
 * and unfolds. Holds the form error texts shared by the auth forms.
 */
public abstract class ProfilBaseAuthFragment extends Fragment {

    /** Set by a page while it must not react to unfold requests. */
    protected boolean lock;

    @BindString(R.string.profile_error_email) protected String mErrEmailStr;
    @BindString(R.string.profile_error_password) protected String mErrPasswordStr;
    @BindString(R.string.profile_error_confirm_password) protected String mErrConfirmPasswordStr;
    @BindString(R.string.profile_error_firstname) protected String mErrFirstnameStr;
    @BindString(R.string.profile_error_lastname) protected String mErrLastnameStr;

    public boolean isLocked() {
        return lock;
    }

    /** Layout params of the page's caption; valid once the view is created. */
    protected ConstraintLayout.LayoutParams getParams() {
        View caption = requireView().findViewById(R.id.caption);
        return (ConstraintLayout.LayoutParams) caption.getLayoutParams();
    }

    /** Folds the page: caption small and vertical, form cleared. */
    public abstract void fold();

    /** Removes focus from the page's fields. */
    public abstract void clearFocus();
}
