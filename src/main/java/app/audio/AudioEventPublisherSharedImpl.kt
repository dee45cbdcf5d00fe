/*
 * Reports a volume change by evaluating a script call with the float written into its text.
 */
package app.audio

import app.javascript.JsEngine

class AudioEventPublisherSharedImpl(private val jsEngine: JsEngine) : AudioEventPublisherShared {
    override fun volumeChanged(volume: Float) {
        jsEngine.evaluate("HYPRAudioController.onVolumeChange($volume);")
    }
}
