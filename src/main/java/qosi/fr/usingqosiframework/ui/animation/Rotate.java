/*
 * Records each target's current rotation as the start value and the configured end angle as the
 * end value, then animates View.ROTATION between them. The end value is never read from the view,
 * so a target still turns when the end scene leaves its rotation unchanged. endAngle is 0 until it
 * is set.
 */
package qosi.fr.usingqosiframework.ui.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionValues;

/**
 * Turns its targets from the rotation they had when the transition began to the end angle
 * (setEndAngle), whatever rotation the end scene gives them.
 */
public class Rotate extends Transition {

    /**
     * Key in the TransitionValues map, prefixed so it does not clash with other transitions' keys.
     */
    private static final String PROP_ROTATION = "qosi:rotate:rotation";

    private float endAngle;

    public void setEndAngle(float endAngle) {
        this.endAngle = endAngle;
    }

    public float getEndAngle() {
        return endAngle;
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        transitionValues.values.put(PROP_ROTATION, transitionValues.view.getRotation());
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        transitionValues.values.put(PROP_ROTATION, endAngle);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        // A view that only appears or only disappears has one side missing, so it gets no
        // animator.
        if (startValues == null || endValues == null) return null;
        final View view = endValues.view;
        float start = (Float) startValues.values.get(PROP_ROTATION);
        float end = (Float) endValues.values.get(PROP_ROTATION);
        // Equal angles, such as a view already at the end angle, need no animation.
        if (start == end) return null;
        // The view is put back at the start angle before the animator runs, so the first frame
        // does not jump to wherever the end scene left it.
        view.setRotation(start);
        return ObjectAnimator.ofFloat(view, View.ROTATION, start, end);
    }
}
