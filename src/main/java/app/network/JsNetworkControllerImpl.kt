/*
 * Carries the script core's HTTP requests. Once registered as HYPRNativeNetworkController, each
 * request runs on the IO dispatcher inside the given scope. The answer goes back by evaluating the
 * named script callback with the id and a {code, body} object.
 */
package app.network

import app.javascript.JsEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class JsNetworkControllerImpl(
    private val networkController: NetworkController,
    private val jsEngine: JsEngine,
    private val scope: CoroutineScope
) : JsNetworkController {

    init {
        jsEngine.addJavascriptInterface("HYPRNativeNetworkController", this)
    }

    override fun request(id: String, url: String, body: String?, method: String, timeoutMs: Int, callback: String) {
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                networkController.sendRequest(url, timeoutMs, method, body)
            }
            val response = JSONObject()
            when (result) {
                is NetworkResult.Success -> response.put("code", result.statusCode).put("body", result.value)
                is NetworkResult.Failure -> response.put("code", 0).put("body", result.errorMessage)
            }
            // quote turns the id into an escaped JS string, and the JSONObject prints as an object
            // literal, so a call reads like cb("7", {"code":200,"body":"ok"}).
            jsEngine.evaluate("$callback(${JSONObject.quote(id)}, $response);")
        }
    }
}
