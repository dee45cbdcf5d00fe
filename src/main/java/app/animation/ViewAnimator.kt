/*
 * Turns a map of per-event animation configs into running view animations. For an event that has a
 * config, it points the view's property animator at the given alpha and translation targets, using
 * the config's duration and easing. For an event without a config, it starts nothing and returns
 * null.
 */
package app.animation

import android.animation.TimeInterpolator
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import app.animation.model.AnimationConfig
import app.animation.model.AnimationEvent
import app.animation.model.InterpolationType

/**
 * Executes animation definitions on views
 */
internal class ViewAnimator(private val params: Map<AnimationEvent, AnimationConfig>) {

    /**
     * Animates the [view] according to the provided [eventType], moving to the [targetValues] at the end of the
     * animation.
     */
    fun animateView(view: View, eventType: AnimationEvent, targetValues: AdAnimationValues): ViewPropertyAnimator? =
        params[eventType]?.let { animationConfig ->
            val animator = view.animate()
                .alpha(targetValues.alpha)
                .translationX(targetValues.translationX)
                .translationY(targetValues.translationY)
                .setDuration(animationConfig.duration)
                .withStartAction { onAnimationStart() }

            // A null or unmatched interpolation type falls back to linear, so every animator
            // returned here has an interpolator set.
            animator.interpolator = animationConfig.interpolation.toInterpolator()
            animator
        }

    /**
     * Provides an implementation of [TimeInterpolator] for this [InterpolationType].
     */
    private fun InterpolationType?.toInterpolator(): TimeInterpolator = when(this) {
        // EaseIn maps to an accelerating curve, EaseOut to a decelerating one and EaseInOut to one
        // that does both, giving a slow start, a slow end or both.
        InterpolationType.EaseIn -> AccelerateInterpolator()
        InterpolationType.EaseOut -> DecelerateInterpolator()
        InterpolationType.EaseInOut -> AccelerateDecelerateInterpolator()
        else -> LinearInterpolator()
    }

    private fun onAnimationStart() {
        // do nothing
    }
}
