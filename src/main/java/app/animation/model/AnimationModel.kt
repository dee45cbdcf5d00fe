package app.animation.model

/**
 * When an ad's view animates: as it comes in or as it goes out.
 */
enum class AnimationEvent { Enter, Exit }

enum class InterpolationType { Linear, EaseIn, EaseOut, EaseInOut }

/**
 * The values a view animates to; a null value keeps the view's own.
 */
class AnimationTarget(val alpha: Float? = null, val translationX: Float? = null, val translationY: Float? = null)

class AnimationConfig(val duration: Long, val interpolation: InterpolationType? = null, val target: AnimationTarget? = null)

/**
 * The in and out transitions of an element.
 */
class AnimationSpec(
    val fadeIn: AnimationConfig? = null,
    val slideIn: AnimationConfig? = null,
    val scaleIn: AnimationConfig? = null,
    val fadeOut: AnimationConfig? = null,
    val slideOut: AnimationConfig? = null,
    val scaleOut: AnimationConfig? = null
)

class AdPhaseParams(val animations: Map<AnimationEvent, AnimationConfig>)

class AdElementParams(val label: String, val animations: Map<AnimationEvent, AnimationConfig>)
