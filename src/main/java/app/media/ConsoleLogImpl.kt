/*
 * Exposes the SDK log to scripts as the global "console", registering itself on construction, so
 * no further call is needed.
 */
package app.media

import app.javascript.JsEngine
import com.hyprmx.android.sdk.utility.HyprMXLog

class ConsoleLogImpl(jsEngine: JsEngine) : ConsoleLog {
    init {
        jsEngine.addJavascriptInterface("console", this)
    }

    override fun log(message: String) = HyprMXLog.d("JS: $message")

    override fun error(message: String) = HyprMXLog.e("JS: $message")
}
