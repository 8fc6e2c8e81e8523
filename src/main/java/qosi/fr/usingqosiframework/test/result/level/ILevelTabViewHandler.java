package qosi.fr.usingqosiframework.test.result.level;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Builds the level tab's view (not attached to the container). */
public interface ILevelTabViewHandler {
    View createView(Context context, ViewGroup mViewContainer);
}
