/*
 * Builds linear-interpolated float animators for a view property without starting them. The caller
 * calls start(), and the start delay runs before the first cycle.
 */
package com.dralania.showtime.mememaker.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AnimatorUtils {

    /**
     * The property is found by name, so the target needs a matching float setter, for example
     * "alpha" for setAlpha. The values go from "from" to "to" over duration milliseconds.
     */
    public static ObjectAnimator animateProperty(View target, String property, float from, float to, long duration, long startDelay) {
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(target, property, from, to);
        hideAnimator.setInterpolator(new LinearInterpolator());
        hideAnimator.setStartDelay(startDelay);
        hideAnimator.setDuration(duration);
        return hideAnimator;
    }

    /**
     * The same kind of animator fixed to translationX. When isInfinite is set, each new cycle
     * restarts from "from", which is the default restart repeat mode.
     */
    public static ObjectAnimator animateTranslationX(View views, float from, float to, long duration, long delay, boolean isInfinite) {
        ObjectAnimator animatorTranslationX = ObjectAnimator.ofFloat(views, "translationX", from, to);
        animatorTranslationX.setInterpolator(new LinearInterpolator());
        animatorTranslationX.setStartDelay(delay);
        animatorTranslationX.setDuration(duration);
        if (isInfinite) {
            // The animation repeats until it is cancelled.
            animatorTranslationX.setRepeatCount(ValueAnimator.INFINITE);
        }
        return animatorTranslationX;
    }

}
