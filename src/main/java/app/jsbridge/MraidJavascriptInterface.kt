package app.jsbridge

import android.webkit.JavascriptInterface
import app.webview.WebViewMediator

/**
 * Injected into the ad's page as "mraidJSInterface": MRAID calls go to the view model as
 * onJSMessage events.
 */
class MraidJavascriptInterface(private val presenter: WebViewMediator) {
    @JavascriptInterface
    fun postMessage(methodName: String, body: String?) {
        presenter.invokeJsMethod(methodName, body)
    }
}
