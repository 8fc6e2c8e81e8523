/*
 * Inflates the level tab layout using the container only for layout parameters; with attachToRoot
 * false, the returned view is not added, so the caller must attach it.
 */
package qosi.fr.usingqosiframework.test.result.level;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import qosi.fr.usingqosiframework.R;

public class LevelTabViewHandlerImpl implements ILevelTabViewHandler {
    @Override
    public View createView(Context context, ViewGroup mViewContainer) {
        return LayoutInflater.from(context)
                .inflate(R.layout.fragment_test_result_viewpager_level, mViewContainer, false);
    }
}
