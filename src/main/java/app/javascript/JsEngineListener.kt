package app.javascript

/**
 * Registered with [DefaultJsEngine.errorListeners] to hear of a core that fails to load.
 */
interface JsEngineListener
