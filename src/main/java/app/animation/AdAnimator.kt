/*
 * Works out where a view animates for an enter or exit event and hands that to a ViewAnimator.
 * applyTo lays a config's target over the view's own alpha and translations. The phase handler
 * uses that result as is, and the element handler zeroes alpha when animating out. AdAnimator
 * passes its handler's values, with the view and event, to animateView.
 */
package app.animation

import android.view.View
import android.view.ViewPropertyAnimator
import app.animation.model.AdElementParams
import app.animation.model.AdPhaseParams
import app.animation.model.AnimationConfig
import app.animation.model.AnimationEvent
import app.util.AnimatorName

/**
 * Works out the values a view animates to for an event.
 */
internal interface AnimationHandler {
    fun targetValues(view: View, event: AnimationEvent): AdAnimationValues
}

internal fun AnimationConfig?.applyTo(view: View): AdAnimationValues {
    val current = AdAnimationValues(view)
    // A null config, or a config with no target, returns the view's current values unchanged.
    val target = this?.target ?: return current
    return AdAnimationValues(
        alpha = target.alpha ?: current.alpha,
        translationX = target.translationX ?: current.translationX,
        translationY = target.translationY ?: current.translationY
    )
}

internal class PhaseAnimationHandler(private val params: AdPhaseParams) : AnimationHandler {
    /**
     * An event missing from the map looks up null, so the view keeps its own values.
     */
    override fun targetValues(view: View, event: AnimationEvent) = params.animations[event].applyTo(view)
}

/**
 * An element animating out ends invisible.
 */
internal class ElementAnimationHandler(
    private val animationParams: AdElementParams,
    private val animateOut: Boolean
) : AnimationHandler {
    override fun targetValues(view: View, event: AnimationEvent): AdAnimationValues {
        val values = animationParams.animations[event].applyTo(view)
        return if (animateOut) values.copy(alpha = 0f) else values
    }
}

class AdAnimator internal constructor(
    val name: AnimatorName,
    private val animator: ViewAnimator,
    private val handler: AnimationHandler
) {
    fun animate(view: View, event: AnimationEvent): ViewPropertyAnimator? =
        animator.animateView(view, event, handler.targetValues(view, event))
}
