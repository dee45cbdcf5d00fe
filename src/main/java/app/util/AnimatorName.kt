package app.util

/**
 * The name an animator logs under.
 */
data class AnimatorName(val value: String)
