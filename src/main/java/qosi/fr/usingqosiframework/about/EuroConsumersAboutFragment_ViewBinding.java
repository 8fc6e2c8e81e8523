/*
 * Generated binding that lets the base binding find the tab host, then copies R.string.code from
 * the bound view's resources into the fragment's code field.
 */
package qosi.fr.usingqosiframework.about;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.UiThread;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.base.BaseSimpleTopTabhostFragment_ViewBinding;

public class EuroConsumersAboutFragment_ViewBinding extends BaseSimpleTopTabhostFragment_ViewBinding {

    @UiThread
    public EuroConsumersAboutFragment_ViewBinding(EuroConsumersAboutFragment target, View source) {
        // Runs first so the tab host field is bound before anything else.
        super(target, source);
        Context context = source.getContext();
        Resources res = context.getResources();
        target.code = res.getString(R.string.code);
    }
}
