package app.device

import app.javascript.JsEngine
import app.media.HyprMXErrorType
import org.json.JSONObject

class ClientErrorController(
    private val jsEngine: JsEngine
) {
    /**
     * Sends the error to JS via dispatchCEC; type is the enum constant's name and severity is
     * unquoted.
     */
    fun reportClientError(hyprMXErrorType: HyprMXErrorType, errorMessage: String, severity: Int) {
        // The message is quoted as a JS string literal so quotes in it cannot break the script
        jsEngine.evaluate(
            "dispatchCEC({ message:${JSONObject.quote(errorMessage)}, type:'${hyprMXErrorType.name}', severity:$severity })"
        )
    }
}
