package app.animation

import app.animation.model.AnimationSpec
import app.animation.model.AnimationTarget

/**
 * Returns this [AnimationSpec]'s initial state target, or null if no initial state is defined
 */
internal fun AnimationSpec.findStartTarget(): AnimationTarget? =
    fadeIn?.target ?: slideIn?.target ?: scaleIn?.target

/**
 * Returns this [AnimationSpec]'s final state target, or null if no final state is defined
 */
internal fun AnimationSpec.findEndTarget(): AnimationTarget? =
    fadeOut?.target ?: slideOut?.target ?: scaleOut?.target
