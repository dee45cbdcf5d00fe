/*
 * Wraps a view model that lives in the JavaScript engine and is identified by a string id. Each
 * operation builds a script that looks the model up through ViewModelController and evaluates it,
 * returning whatever the engine gives back. Setting a presenter registers a native object under a
 * generated name. destroy later clears that name from the script globals before running the
 * optional remove function.
 */
package app.presentation

import app.javascript.JsEngine
import app.javascript.DefaultJsEngine
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

class ViewModel(
    private val jsEngine: JsEngine,
    private var viewModelIdentifier: String,
    private val removeFunction: String? = null
) : ViewModelApi {

    override var identifier: String
        get() = viewModelIdentifier
        set(value) { viewModelIdentifier = value }

    /**
     * Holds the last registered presenter's name; it stays empty until a presenter is set and is
     * overwritten if another is set.
     */
    private var nativeObjectName: String = ""

    override fun getProperty(property: String): Any? {
        val script = "ViewModelController.getViewModel('$identifier').$property;"
        return jsEngine.evaluate(script)
    }

    override fun publishEvent(eventName: String, data: Map<String, Any?>?): Any? {
        // Remove nulls
        val cleanData = data?.filterNot { it.value == null }

        // Stores the data object in an array so it can be parsed as a JSONArray
        // An empty array if the data is null
        val array = cleanData?.let { JSONArray().put(JSONObject(it)) }?.toString() ?: "[]"
        // With data {a=1, b=null} the call becomes publishEvent('id', 'name', [{"a":1}]); with no
        // data its last argument is [].
        val script = "ViewModelController.publishEvent('$identifier', '$eventName', " +
                "$array);"
        return jsEngine.evaluate(script)
    }

    override fun setPresenter(nativeObject: CoroutineScope) {
        // The name is derived from the object's hash code, so registering the same object again
        // reuses the same name.
        nativeObjectName = "HyprMXNative" + nativeObject.hashCode()
        jsEngine.addJavascriptInterface(nativeObjectName, nativeObject)
        val script = "ViewModelController.getViewModel('$identifier')" +
                ".setPresenter($nativeObjectName);"
        jsEngine.evaluate(script)
    }

    override fun setWebViewPresenter(nativeObject: Any) {
        nativeObjectName = "HyprMXNative" + nativeObject.hashCode()
        jsEngine.addJavascriptInterface(nativeObjectName, nativeObject)
        val script = "ViewModelController.getViewModel('$identifier')" +
                ".setWebViewPresenter($nativeObjectName);"
        jsEngine.evaluate(script)
    }

    override fun destroy() {
        // Clear the presenter from the JavaScript global object
        (jsEngine as DefaultJsEngine).quackContext?.globalObject?.set(nativeObjectName, null)

        // Clear the view model via the controller
        removeFunction?.let {
            val script = "$it('$identifier');"
            jsEngine.evaluate(script)
        }
    }
}
