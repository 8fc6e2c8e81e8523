/*
 * Generated ButterKnife binding that keeps its target, assigns the required tab host view found by
 * id, and clears both when unbound.
 */
package qosi.fr.usingqosiframework.base;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.fragment.app.FragmentTabHost;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import qosi.fr.usingqosiframework.R;

public class BaseSimpleTopTabhostFragment_ViewBinding implements Unbinder {
    private BaseSimpleTopTabhostFragment target;

    @UiThread
    public BaseSimpleTopTabhostFragment_ViewBinding(BaseSimpleTopTabhostFragment target, View source) {
        this.target = target;

        // ButterKnife throws if no view with this id and type exists in the inflated layout.
        target.fragmentTabHost = Utils.findRequiredViewAsType(source, R.id.id_tabhost, "field 'fragmentTabHost'", FragmentTabHost.class);
    }

    @Override
    public void unbind() {
        BaseSimpleTopTabhostFragment target = this.target;
        // The target is cleared on the first unbind, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fragmentTabHost = null;
    }
}
