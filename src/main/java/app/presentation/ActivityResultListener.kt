package app.presentation

import app.javascript.JsEngine

/**
 * Hears when a shown ad's screens close.
 */
interface ActivityResultListener {
    val jsEngine: JsEngine

    fun dismissAd(didRewardUser: Boolean)
}
