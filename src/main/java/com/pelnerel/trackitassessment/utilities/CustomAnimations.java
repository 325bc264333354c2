package com.pelnerel.trackitassessment.utilities;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Animations for answered assessment items.
 */
public class CustomAnimations {

    /**
     * A pulse: the view grows by a tenth and shrinks back, 150 ms each way. The animator is
     * returned unstarted.
     */
    public static ObjectAnimator getPulseAnimation(View view) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f));
        animator.setDuration(150);
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        return animator;
    }
}
