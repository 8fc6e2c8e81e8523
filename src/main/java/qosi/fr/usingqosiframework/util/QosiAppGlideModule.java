package qosi.fr.usingqosiframework.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module, with Glide's defaults. Glide's annotation processor generates GlideApp
 * (used by tutorial/SlidingPagerAdapter) in this package from it.
 */
@GlideModule
public final class QosiAppGlideModule extends AppGlideModule {
}
