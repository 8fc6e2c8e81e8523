/*
 * Captures the text size of each TextView target, in pixels, in both scenes. When the two sizes
 * differ, it drives a ValueAnimator whose updates set the size on the end view. Targets that are
 * not TextViews record no value and so get no animator.
 */
package qosi.fr.usingqosiframework.ui.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionValues;

/** Animates the text size (in pixels) of its TextView targets between the two scenes. */
public class TextSizeTransition extends Transition {

    private static final String PROP_TEXT_SIZE = "qosi:textsize:size";

    private void capture(TransitionValues values) {
        if (values.view instanceof TextView) {
            // getTextSize returns pixels, which is why every setTextSize call here passes
            // COMPLEX_UNIT_PX; the default unit would read the value as scaled pixels.
            values.values.put(PROP_TEXT_SIZE, ((TextView) values.view).getTextSize());
        }
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        capture(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        capture(transitionValues);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        // The key is missing when a target is not a TextView or is present on only one side;
        // either case gives no animation.
        if (startValues == null || endValues == null
                || !startValues.values.containsKey(PROP_TEXT_SIZE)
                || !endValues.values.containsKey(PROP_TEXT_SIZE)) {
            return null;
        }
        final TextView view = (TextView) endValues.view;
        float start = (Float) startValues.values.get(PROP_TEXT_SIZE);
        float end = (Float) endValues.values.get(PROP_TEXT_SIZE);
        if (start == end) return null;
        // The end scene has already applied the end size, so the start size is set again before
        // the first frame to avoid a visible jump.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, start);
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        // Each frame sets the interpolated size; going from 48 px to 24 px, the halfway frame sets
        // 36 px.
        animator.addUpdateListener(a ->
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) a.getAnimatedValue()));
        return animator;
    }
}
