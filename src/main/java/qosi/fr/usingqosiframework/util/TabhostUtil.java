package qosi.fr.usingqosiframework.util;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

/**
 * Adds text tabs to a FragmentTabHost that is already set up.
 */
public final class TabhostUtil {

    private TabhostUtil() {
    }

    /**
     * Adds a tab titled with titleStringRes whose content is a new fragmentClass built with args.
     */
    public static void setNewTextTab(Context context, FragmentTabHost tabHost, String tag, int titleStringRes,
                                     Class<? extends Fragment> fragmentClass, Bundle args) {
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(context.getString(titleStringRes)), fragmentClass, args);
    }
}
