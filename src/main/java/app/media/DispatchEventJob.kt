/*
 * Fires a DOM CustomEvent in the hosted page. Name and detail are both JSON-quoted, so the detail
 * arrives as a string.
 */
package app.media

import app.webview.WebViewHost
import org.json.JSONObject

suspend fun dispatchEventJob(webViewHost: WebViewHost, eventName: String, eventDetail: String) {
    val dispatchCall = "window.dispatchEvent(new CustomEvent(${JSONObject.quote(eventName)}, { detail: ${JSONObject.quote(eventDetail)} }));"
    webViewHost.runScript(dispatchCall)
}
