package app.animation

import android.view.View

/**
 * Describes the target values to animate to
 */
data class AdAnimationValues(
    /**
     * Alpha (transparency): 0.0 (not visible) to 1.0 (opaque)
     */
    val alpha: Float,

    /**
     * Translation on the X coordinate in pixels
     */
    val translationX: Float,

    /**
     * Translation on the Y coordinate in pixels
     */
    val translationY: Float,
) {
    /**
     * Creates an [AdAnimationValues] object from the current values of the provided [view]
     */
    constructor(view: View) : this(
        alpha = view.alpha,
        translationX = view.translationX,
        translationY = view.translationY
    )
}
