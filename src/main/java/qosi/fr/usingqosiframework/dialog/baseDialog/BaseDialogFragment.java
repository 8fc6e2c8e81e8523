package qosi.fr.usingqosiframework.dialog.baseDialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/** The app's dialogs: shown in an activity under a tag, at most once per tag. */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Shows this dialog in activity under tag, unless a dialog with that tag is already there or the
     * activity is gone or has saved its state.
     */
    public void showDialog(FragmentActivity activity, String tag) {
        if (activity == null || activity.isFinishing()) return;
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.isStateSaved() || fm.findFragmentByTag(tag) != null) return;
        show(fm, tag);
    }
}
