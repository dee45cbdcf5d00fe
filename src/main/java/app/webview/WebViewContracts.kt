/*
 * The interfaces of the in-ad web view layer: the container as the mediator drives it
 * (WebViewHost), the view model's side (WebViewEvents), the JS core's commands (JsBridge) and the
 * web view's own callbacks (WebViewCallbacks).
 */
package app.webview

import android.webkit.DownloadListener
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import com.hyprmx.android.sdk.annotation.RetainMethodSignature

interface WebViewHost {
    fun runScript(script: String)
    fun setTouchEnabled(touchEnabled: Boolean)
    fun showJsDialog(showCancel: Boolean, message: String, jsResult: JsResult)
    fun onPause()
    fun onResume()
    fun loadUrl(url: String, userAgent: String?)
    fun removeJavascriptInterfaces()
    fun applySettings()
    fun setUserAgent(userAgent: String)
}

/**
 * What the web view tells the JS view model, and what it asks it.
 */
interface WebViewEvents {
    fun getViewModelIdentifier(): String
    fun publishNativeObject(nativeObject: Any)
    fun onPageStarted(url: String)
    fun onLoadData()
    fun onPageFinished(url: String)
    fun getWebViewConfigurationString(): String
    fun onHistoryChanged(
        canNavigateBack: Boolean,
        canNavigateForward: Boolean,
        currentIndex: Int,
        currentUrl: String?,
        currentHost: String?,
        currentTitle: String?,
        history: ArrayList<String?>,
    )
    fun onPermissionRequest(request: PermissionRequest, permissionId: Int)
    fun onJavaScriptAlertAttempt(showCancel: Boolean, url: String, message: String, jsResult: JsResult): Boolean
    fun shouldLoadAboutBlank(): Boolean
    fun onWebViewCrash(): Boolean
    fun onJSMessage(methodName: String, body: String?)
    fun setViewModelIdentifier(identifier: String)
    fun shouldTakeFocus(): Boolean
    fun onReceivedError(description: String, errorCode: String, url: String)
    fun openFileChooser(fileChooserParams: WebChromeClient.FileChooserParams): Boolean
    fun onWebViewSizeChange(width: Float, height: Float)
    fun shouldInterceptRequest(url: String, scheme: String?, isMainFrame: Boolean): WebResourceResponse?
    fun loadUrl(url: String)
    var userAgent: String
    fun isReady(): Boolean
    fun destroy()
    fun isDestroyed(): Boolean
    fun openUrl(url: String)
    fun onScaleChanged(oldScale: Float, newScale: Float)
}

/**
 * The JS core's commands to the web view presenter it gets through setWebViewPresenter.
 */
interface JsBridge {
    @RetainMethodSignature fun addJavascriptInterface()
    @RetainMethodSignature fun removeJavascriptInterface()
    @RetainMethodSignature fun setUrl(url: String)
    @RetainMethodSignature fun setCatalogFramePost(data: String)
    @RetainMethodSignature fun setAdHtml(data: String)
    @RetainMethodSignature fun runScript(script: String)
    @RetainMethodSignature fun updateWebViewConfiguration(data: String)
    @RetainMethodSignature fun permissionResponse(data: String)
    @RetainMethodSignature fun pauseJSExecution()
    @RetainMethodSignature fun resumeJSExecution()
    @RetainMethodSignature fun navigateBack()
    @RetainMethodSignature fun navigateForward()
    @RetainMethodSignature fun imageCaptured(url: String)
    @RetainMethodSignature fun postUrl(url: String, postParams: String)
}

/**
 * The web view's own callbacks that the presenter handles: downloads.
 */
interface WebViewCallbacks : DownloadListener
