/*
 * Generated binding that lets the base binding look up the tab host, then reads R.string.code from
 * the bound view's resources into the target's code field.
 */
package qosi.fr.usingqosiframework.about;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.UiThread;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.base.BaseSimpleTopTabhostFragment_ViewBinding;

public class HomeTabAboutFragment_ViewBinding extends BaseSimpleTopTabhostFragment_ViewBinding {

    @UiThread
    public HomeTabAboutFragment_ViewBinding(HomeTabAboutFragment target, View source) {
        super(target, source);
        Context context = source.getContext();
        Resources res = context.getResources();
        target.code = res.getString(R.string.code);
    }
}
