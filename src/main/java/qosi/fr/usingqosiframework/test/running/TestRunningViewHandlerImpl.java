package qosi.fr.usingqosiframework.test.running;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import qosi.fr.usingqosiframework.R;

/** The running test's layout: the timeline, the speed gauge, the instant bitrate and the progress bar. */
public class TestRunningViewHandlerImpl implements TestRunningViewHandler {
    @Override
    public View createView(Context context, ViewGroup container) {
        return LayoutInflater.from(context).inflate(R.layout.fragment_test_running, container, false);
    }
}
