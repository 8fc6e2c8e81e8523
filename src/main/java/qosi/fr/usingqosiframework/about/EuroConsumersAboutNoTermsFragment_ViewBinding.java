package qosi.fr.usingqosiframework.about;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.UiThread;

import qosi.fr.usingqosiframework.R;
import qosi.fr.usingqosiframework.base.BaseSimpleTopTabhostFragment_ViewBinding;

/**
 * What ButterKnife's processor would generate for the Kotlin fragment's {@code @BindString code}
 * (no processor runs in this build). Without it ButterKnife falls back to the base binding and
 * the lateinit {@code code} stays unset.
 */
public class EuroConsumersAboutNoTermsFragment_ViewBinding extends BaseSimpleTopTabhostFragment_ViewBinding {

    @UiThread
    public EuroConsumersAboutNoTermsFragment_ViewBinding(EuroConsumersAboutNoTermsFragment target, View source) {
        super(target, source);
        Context context = source.getContext();
        Resources res = context.getResources();
        target.code = res.getString(R.string.code);
    }
}
