/*
 * Registers itself with the JS engine when built and relays each audio start or end to the app's
 * audio listener in a new coroutine on the given scope; a null listener does nothing.
 */
package app.audio

import app.controller.HyprMXDelegate
import app.javascript.JsEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AudioEventPublisherImpl(
    jsEngine: JsEngine,
    private val scope: CoroutineScope
) : AudioEventPublisher {
    init {
        jsEngine.addJavascriptInterface("HYPRAudioEventPublisher", this)
    }

    override fun audioStarted() {
        scope.launch { HyprMXDelegate.sdk.audioAdListener?.onAdAudioStart() }
    }

    override fun audioEnded() {
        scope.launch { HyprMXDelegate.sdk.audioAdListener?.onAdAudioEnd() }
    }
}
