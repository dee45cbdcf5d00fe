package preload.cache

import app.javascript.JsEngine

/**
 * A [PreloadControllerBridge] for adding and removing preload instances and communicating BaseAd's status changes to
 * the web SDK.
 *
 * @property jsEngine The [JsEngine] that handles communication with the JS SDK.
 */
internal class PreloadControllerBridge(
    private val jsEngine: JsEngine) : PreloadControllerSharedInterface {

    /**
     * Registers [obj] with the JS SDK as the cache listener.
     */
    override fun sendToCacheListener(obj: Any) {
        jsEngine.addJavascriptInterface(CACHE_LISTENER_NAME, obj)
    }

    /**
     * Removes the [viewModelIdentifier] associated with the [WebViewContainer] in the JS SDK.
     */
    override fun notifyInstanceRemoved(viewModelIdentifier: String) {
        // The identifier is placed unescaped inside single quotes, so it must not contain a quote
        // or backslash for the call to parse.
        val jsFn = "$NAME.nativePreloadDidRemove('$viewModelIdentifier')"
        jsEngine.evaluate(jsFn)
    }

    /**
     * NAME is the JS object told about removals. CACHE_LISTENER_NAME is the name under which the
     * listener object is exposed to JS.
     */
    private companion object {
        const val NAME = "HYPRPreloadController"
        const val CACHE_LISTENER_NAME = "HYPRCacheListener"
    }
}
