/*
 * Shows a single-message alert and can close its screen when the alert goes away. The finish
 * choice travels as a fragment argument so it survives the fragment being recreated: newInstance
 * stores it, onCreateDialog copies it into a field, and onDismiss acts on it.
 */
package qosi.fr.usingqosiframework.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import qosi.fr.usingqosiframework.R;

/**
 * Tells that the location permission was refused, so the map cannot show where the user is;
 * closes the screen when dismissed if asked to.
 */
public class PermissionDeniedDialog extends DialogFragment {

    private static final String ARGUMENT_FINISH_ACTIVITY = "finish";

    private boolean mFinishActivity = false;

    public static PermissionDeniedDialog newInstance(boolean finishActivity) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARGUMENT_FINISH_ACTIVITY, finishActivity);
        PermissionDeniedDialog dialog = new PermissionDeniedDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The flag is read back here rather than kept from newInstance, because a recreated
        // fragment starts with the field false but gets its arguments back.
        mFinishActivity = getArguments() != null && getArguments().getBoolean(ARGUMENT_FINISH_ACTIVITY);
        // OK has no listener of its own. It only dismisses, which still reaches onDismiss.
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.location_permission_denied)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity can be null if the fragment is already detached when the dismissal arrives.
        if (mFinishActivity && getActivity() != null) {
            getActivity().finish();
        }
    }
}
