/*
 * Runs an endless wobble on a view. start first stops any running animation on that view, then
 * plays the rotation 0, degrees, 0, -degrees, 0 over durationMs and repeats it. The animator is
 * kept per view in a weak map so that stop can cancel it and reset the rotation to 0, even for a
 * view that was never started.
 */
package com.alsatro.sdk.support;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shakes a button by rotating it to ±degrees and back, repeating until stopped.
 */
public final class ButtonAnimator {
    private static final Map<View, ObjectAnimator> RUNNING = new WeakHashMap<>();

    private ButtonAnimator() {
    }

    public static void start(View view, float degrees, long durationMs) {
        stop(view);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, degrees, 0f, -degrees, 0f);
        animator.setDuration(durationMs);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        RUNNING.put(view, animator);
        animator.start();
    }

    public static void stop(View view) {
        ObjectAnimator animator = RUNNING.remove(view);
        if (animator != null) {
            animator.cancel();
        }
        view.setRotation(0f);
    }
}
