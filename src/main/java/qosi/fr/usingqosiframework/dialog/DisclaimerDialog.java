/*
 * Shows a disclaimer that back press and outside touches cannot close, filling two text fields
 * from StringFromAssetsViewModel entries 0 and 1. Two checkbox handlers share the flags
 * isDisclaimerTermChecked and isDisclaimerPolicyChecked, and they enable the OK button only while
 * both flags are true. OK stores true under "sprefs_disclaimer" through SharedPreferencesUtil and
 * dismisses the dialog. Cancel finishes the host activity, or ends the process when there is no
 * activity.
 */
package qosi.fr.usingqosiframework.dialog;

import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.about.StringFromAssetsViewModel;
import qosi.fr.usingqosiframework.dialog.baseDialog.BaseDialogFragment;
import qosi.fr.usingqosiframework.util.SharedPreferencesUtil;

public class DisclaimerDialog extends BaseDialogFragment {

    @BindView(R.id.id_disclaimer_term_text)
    EditText mTermEdt;

    @BindView(R.id.id_disclaimer_policy_text)
    EditText mPolicyEdt;

    @BindView(R.id.id_disclaimer_ok_button)
    Button mOkBtn;

    /**
     * Both flags start false and only the checkbox handlers change them; each handler reads the
     * other flag, so the OK button reflects both boxes.
     */
    private boolean isDisclaimerTermChecked = false;
    private boolean isDisclaimerPolicyChecked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.dialogfragment_disclaimer_popup, container, false);

        // Binding must come before the observer below, which writes into mTermEdt and mPolicyEdt.
        ButterKnife.bind(this, mRoot);

        StringFromAssetsViewModel viewModel = ViewModelProviders.of(this).get(StringFromAssetsViewModel.class);

        // The emitted value is not used directly: on each emission both texts are read back by
        // index from the view model, and observation ends with this fragment's lifecycle.
        viewModel.getStringsMutableLiveData(getContext()).observe(this, strings -> {
            mTermEdt.setText(viewModel.getString(0), TextView.BufferType.NORMAL);
            mPolicyEdt.setText(viewModel.getString(1), TextView.BufferType.NORMAL);
        });

        // With cancelation off, only the OK and cancel handlers close the dialog.
        setCancelable(false);
        return mRoot;
    }

    /**
     * If user check the both disclaimer checkboxes,
     * User can click ok button and save disclaimer's confirmation
     * to shared preferences, then dismiss this dialog
     */
    @OnClick(R.id.id_disclaimer_ok_button)
    public void onOkBtnClick() {
        SharedPreferencesUtil.saveValueToPreferences(getActivity(), "sprefs_disclaimer", true);
        this.dismiss();
    }

    /**
     * If user click the cancel button,
     * the activity is finished, or the process is killed
     * when there is no activity
     */
    @OnClick(R.id.id_disclaimer_cancel_button)
    public void onCancelBtnClick() {
        // getActivity() is null once the fragment is detached, hence the process-level fallback.
        if (getActivity() != null) {
            getActivity().finish();
        } else {
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    @OnCheckedChanged(R.id.id_disclaimer_term_checkbox)
    public void onTermCheckBoxClick(CompoundButton compoundButton, boolean isCheck) {
        isDisclaimerTermChecked = isCheck;
        // Example: checking the term box while policy is still false leaves OK disabled; checking
        // policy next enables it; unchecking either box disables it again.
        if (isDisclaimerTermChecked && isDisclaimerPolicyChecked)
            mOkBtn.setEnabled(true);
        else
            mOkBtn.setEnabled(false);
    }

    @OnCheckedChanged(R.id.id_disclaimer_policy_checkbox)
    public void onPolicyCheckBoxClick(CompoundButton compoundButton, boolean isCheck) {
        isDisclaimerPolicyChecked = isCheck;
        if (isDisclaimerTermChecked && isDisclaimerPolicyChecked)
            mOkBtn.setEnabled(true);
        else
            mOkBtn.setEnabled(false);
    }
}
