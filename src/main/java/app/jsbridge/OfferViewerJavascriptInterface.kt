package app.jsbridge

import android.webkit.JavascriptInterface
import app.webview.WebViewMediator

/**
 * Injected into the ad's page as "AndroidOfferViewerJavascriptInterface": the page's messages go
 * to the view model as onJSMessage events.
 */
class OfferViewerJavascriptInterface(private val presenter: WebViewMediator) {
    @JavascriptInterface
    fun postMessage(methodName: String, body: String?) {
        presenter.invokeJsMethod(methodName, body)
    }
}
