/*
 * Links BaseHomeTabTestFragment to its view: it finds the launch button, attaches a click listener
 * that calls onLaunchTestBtnClick, and copies the option arrays and titles from resources into the
 * fragment. unbind reverses the view part.
 */
package qosi.fr.usingqosiframework.test.before;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import qosi.fr.usingqosiframework.R;

public class BaseHomeTabTestFragment_ViewBinding implements Unbinder {
    private BaseHomeTabTestFragment target;

    private View view7f0a0157;

    @UiThread
    public BaseHomeTabTestFragment_ViewBinding(final BaseHomeTabTestFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the layout lacks this id, so a missing button fails at bind time instead of on
        // first click.
        view = Utils.findRequiredView(source, R.id.id_launch_test_btn, "field 'mLaunchTestBtn' and method 'onLaunchTestBtnClick'");
        target.mLaunchTestBtn = Utils.castView(view, R.id.id_launch_test_btn, "field 'mLaunchTestBtn'", ImageButton.class);
        view7f0a0157 = view;
        // The debouncing listener drops a second click that arrives before the first has been
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLaunchTestBtnClick();
            }
        });

        Context context = source.getContext();
        Resources res = context.getResources();
        target.mCountTestArr = res.getStringArray(R.array.test_count);
        target.mIntervalTestArr = res.getStringArray(R.array.test_interval);
        target.mDurationArray = res.getStringArray(R.array.max_duration_str);
        target.mTrafficArray = res.getStringArray(R.array.max_traffic_str);
        target.fullTestTitle = res.getString(R.string.button_test_full);
        target.speedTestTitle = res.getString(R.string.button_test_speed);

    }

    @Override
    @CallSuper
    public void unbind() {
        BaseHomeTabTestFragment target = this.target;
        // A second unbind call throws, because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLaunchTestBtn = null;

        // Removing the listener stops the button from keeping a reference to the fragment.
        view7f0a0157.setOnClickListener(null);
        view7f0a0157 = null;
    }
}
