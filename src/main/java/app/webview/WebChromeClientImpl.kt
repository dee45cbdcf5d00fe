package app.webview

import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.controller.SdkDelegate

class WebChromeClientImpl(val client: ChromeClientHandler) : WebChromeClient() {

    constructor(client: ChromeClientHandler, flags: Int) : this(client.also {
        SdkDelegate.getInstance().sdkController?.navigator
    })

    /**
     * The new WebView goes back through the transport message. sendToTarget completes window
     * creation.
     */
    override fun onCreateWindow(view: WebView, p1: Boolean, p2: Boolean, resultMsg: Message): Boolean {
        val newWebView = WebView(view.context)
        newWebView.webViewClient = WebViewWindowClient(newWebView, this)
        (resultMsg.obj as WebView.WebViewTransport).webView = newWebView
        resultMsg.sendToTarget()
        return true
    }

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        (client as WebViewPresenter).onJavaScriptAlertAttempt(
            true, url, message, result)
        // Returning true means this client shows the dialog and must resolve result.
        return true
    }

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        (client as WebViewPresenter).onJavaScriptAlertAttempt(
            false, url, message, result)
        return true
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        val presenter = client as WebViewPresenter
        // The request is stored under its id before publishing, so a later answer can find it. Ids
        // go up by one per request.
        presenter.permissionRequests[presenter.nextPermissionId] = request
        presenter.events.onPermissionRequest(request, presenter.nextPermissionId)
        presenter.nextPermissionId++
    }

    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri?>?>, fileChooserParams: FileChooserParams): Boolean {
        return (client as WebViewPresenter).handleFileChooser(webView, filePathCallback, fileChooserParams)
    }

    override fun getDefaultVideoPoster(): Bitmap? {
        var poster = super.getDefaultVideoPoster()

        // Fall back to a blank poster when the default one is missing
        if (poster == null) {
            // A new ARGB_8888 bitmap starts fully transparent.
            poster = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        }
        return poster
    }
}
