/*
 * Forwards WebView chrome events to a WebViewMediator, which decides how alerts, confirms,
 * permission requests and file choosers are answered. A pop-up window gets a fresh WebView whose
 * WebViewWindowClient reaches the mediator through this object's client property. Each permission
 * request is stored in the mediator's pending map under its counter before the counter advances,
 * so the id sent with it is the key it was stored under.
 */
package app.webview

import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.controller.HyprMXDelegate

class WebChromeClientImpl(val client: WebViewMediator) : WebChromeClient() {

    constructor(client: WebViewMediator, flags: Int) : this(client.also {
        HyprMXDelegate.getSdkController()
    })

    /**
     * Sending resultMsg with the new WebView and returning true reports the window as created; the
     * WebView is not added to any layout here and only catches the first navigation.
     */
    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        val newWebView = WebView(view.context)
        newWebView.webViewClient = WebViewWindowClient(newWebView, this)
        (resultMsg.obj as WebView.WebViewTransport).webView = newWebView
        resultMsg.sendToTarget()
        return true
    }

    /**
     * Returning true keeps the page's alert waiting until result is confirmed or cancelled;
     * showCancel false marks it as an alert, while onJsConfirm passes true.
     */
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        client.onJavaScriptAlertAttempt(
            false, url, message, result)
        return true
    }

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        client.onJavaScriptAlertAttempt(
            true, url, message, result)
        return true
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        client.pendingPermissionRequests[client.counter] = request
        client.onPermissionRequest(request, client.counter)
        client.counter++
    }

    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri?>?>, fileChooserParams: FileChooserParams): Boolean {
        return client.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }

    override fun getDefaultVideoPoster(): Bitmap? {
        var poster = super.getDefaultVideoPoster()

        // Fall back to a blank poster when the default one is missing
        if (poster == null) {
            poster = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        }
        return poster
    }
}
