package qosi.fr.usingqosiframework.test.before;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Makes the view of the home test tab. */
public interface PreTestViewHandler {
    View createView(Context context, ViewGroup container);
}
