package qosi.fr.usingqosiframework.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import qosi.fr.usingqosiframework.R;

/**
 * Fragment helpers of the home screen.
 */
public final class FragmentUtil {

    private FragmentUtil() {
    }

    /**
     * Shows fragment, under tag, in place of what the home screen's content (id_home_navigation_content)
     * shows. Nothing happens without a fragment manager (a Kotlin caller's fragmentManager may be null) or
     * once its state is saved (a tab picked while the activity goes away).
     */
    public static void replaceNavFragment(FragmentManager fragmentManager, Fragment fragment, String tag) {
        if (fragmentManager == null || fragmentManager.isStateSaved()) return;
        fragmentManager.beginTransaction()
                .replace(R.id.id_home_navigation_content, fragment, tag)
                .commit();
    }
}
