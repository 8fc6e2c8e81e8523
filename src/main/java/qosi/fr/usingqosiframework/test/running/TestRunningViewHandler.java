package qosi.fr.usingqosiframework.test.running;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Makes the view of a running test. */
public interface TestRunningViewHandler {
    View createView(Context context, ViewGroup container);
}
