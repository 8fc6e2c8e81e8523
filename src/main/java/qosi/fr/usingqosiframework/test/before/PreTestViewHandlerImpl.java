package qosi.fr.usingqosiframework.test.before;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import qosi.fr.usingqosiframework.R;

/**
 * The test tab's layout: the map, the full / speed / drive choice (twice: with and without the
 * reminder button), the drive options and the launch button.
 */
public class PreTestViewHandlerImpl implements PreTestViewHandler {
    @Override
    public View createView(Context context, ViewGroup container) {
        return LayoutInflater.from(context).inflate(R.layout.fragment_home_tab_test, container, false);
    }
}
