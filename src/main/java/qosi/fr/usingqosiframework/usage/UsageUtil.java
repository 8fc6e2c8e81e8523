package qosi.fr.usingqosiframework.usage;

import androidx.fragment.app.Fragment;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.usage.fragment.UsagePlainDialogFragment;

import melnenix.TestModule.Model.QSNetworkFamily;

/** The usage asked before a test: indoor, outdoor, car or train. */
public final class UsageUtil {

    /** Icons of the four usages, in button order (UiUtil.getLocationType reads them back). */
    public static final int[] USAGE_G_DWBL = {
            R.drawable.usage_indoor, R.drawable.usage_outdoor, R.drawable.usage_car, R.drawable.usage_train};

    /** Labels of the four usages, in the same order. */
    public static final int[] USAGE_G_STR = {
            R.string.QosiFmk_LocationType_indoor, R.string.QosiFmk_LocationType_outdoor,
            R.string.QosiFmk_LocationType_car, R.string.QosiFmk_LocationType_train};

    /** Tag of the usage dialog in the activity's fragment manager. */
    public static final String USAGE_DIALOG_TAG = UsagePlainDialogFragment.class.getCanonicalName();

    private UsageUtil() {
    }

    /**
     * Shows the full-screen usage dialog over fragment's activity; fragment, a UsageListener, is
     * told the chosen usage when it closes.
     */
    public static <F extends Fragment & UsageListener> void showPlainDialogUsage(F fragment, QSNetworkFamily techno,
                                                                                int[] drawables, int[] strings) {
        String[] labels = new String[strings.length];
        for (int i = 0; i < strings.length; i++) {
            labels[i] = fragment.getString(strings[i]);
        }
        UsagePlainDialogFragment dialog = UsagePlainDialogFragment.newInstance(techno, drawables, labels);
        dialog.setmUsageListener(fragment);
        dialog.showDialog(fragment.requireActivity(), USAGE_DIALOG_TAG);
    }

    /** A mobile network (of a known generation or not), as opposed to wifi, ethernet or unknown. */
    public static boolean isCellularTechno(QSNetworkFamily family) {
        if (family == null) return false;
        switch (family) {
            case cellularFamily:
            case _2GFamily:
            case _3GFamily:
            case _4GFamily:
            case _5GFamily:
                return true;
            default:
                return false;
        }
    }
}
