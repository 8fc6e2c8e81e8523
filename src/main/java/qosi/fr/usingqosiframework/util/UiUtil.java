package qosi.fr.usingqosiframework.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import melnenix.TestModule.Model.LocationType;
import qosi.fr.usingqosiframework.R;

/**
 * Small view helpers of the app: resources through ContextCompat, tints, the usage icon back to its
 * LocationType, the action bar, the bottom bar's icon size.
 */
public final class UiUtil {

    private UiUtil() {
    }

    /** The drawable of drawableRes (mipmaps too), themed by context. */
    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    /** The colour of colorRes as an ARGB int. */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** Tints the image of imageView with colorRes (the drawable is mutated, so others sharing it keep theirs). */
    public static void tintImage(Context context, ImageView imageView, int colorRes) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) return;
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, getColor(context, colorRes));
        imageView.setImageDrawable(wrapped);
    }

    /**
     * The usage a usage icon stands for: the inverse of DataManager.getTechnoDrawable
     * (usage_indoor, usage_outdoor, usage_car, usage_train); any other drawable is unspecified.
     */
    public static LocationType getLocationType(int drawableRes) {
        if (drawableRes == R.drawable.usage_indoor) return LocationType.indoor;
        if (drawableRes == R.drawable.usage_outdoor) return LocationType.outdoor;
        if (drawableRes == R.drawable.usage_car) return LocationType.car;
        if (drawableRes == R.drawable.usage_train) return LocationType.train;
        return LocationType.unspecified;
    }

    /** Hides the activity's action bar, if it has one. */
    public static void hideActionBar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) actionBar.hide();
    }

    /** Sets the icons of the bottom bar's items to sizeDp × sizeDp. */
    public static void increaseIconSize(Context context, BottomNavigationView navigation, int sizeDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        navigation.setItemIconSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp, metrics));
    }
}
