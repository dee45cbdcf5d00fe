package app.javascript

/**
 * The JavaScript engine that runs the SDK's core: scripts are evaluated in one global scope, and
 * native objects are exposed there by name.
 */
interface JsEngine {
    /**
     * Runs the script and returns its last value (String, Int, Double, Boolean, a JSON string for
     * objects and arrays, or null). A script error is logged and gives null.
     */
    fun evaluate(script: String): Any?

    /**
     * Exposes the methods of [obj] marked RetainMethodSignature as the global [name]; null removes it.
     */
    fun addJavascriptInterface(name: String, obj: Any?)

    /**
     * Frees the engine; later calls do nothing.
     */
    fun close()
}
