/*
 * Builds AdAnimator objects for either a whole ad phase or a single labelled element, each pairing
 * a ViewAnimator over the params' animation map with a handler that fits the kind of target.
 */
package app.animation

import app.animation.model.AdElementParams
import app.animation.model.AdPhaseParams
import app.animation.model.AnimationConfig
import app.animation.model.AnimationEvent
import app.util.AnimatorName

object AdAnimatorFactory {

    @JvmStatic
    fun createAdPhaseAnimator(params: AdPhaseParams) =
        createAnimator(
            name = AnimatorName("AdPhaseAnimator"),
            animations = params.animations,
            handler = PhaseAnimationHandler(params)
        )

    /**
     * The element's label goes into the animator's name, so animators for separate elements of one
     * ad get distinct names; animateOut is passed only to the handler.
     */
    @JvmStatic
    fun createAdElementAnimator(params: AdElementParams, animateOut: Boolean) =
        createAnimator(
            name = AnimatorName("AdElementAnimator (${params.label})"),
            animations = params.animations,
            handler = ElementAnimationHandler(animationParams = params, animateOut = animateOut)
        )

    private fun createAnimator(
        name: AnimatorName, animations: Map<AnimationEvent, AnimationConfig>, handler: AnimationHandler
    ) = AdAnimator(
        name = name, animator = ViewAnimator(animations), handler = handler
    )
}
