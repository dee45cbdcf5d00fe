/*
 * Turns each WebViewEvents call into a named event on the view model, passing the arguments as a
 * map with fixed keys. Calls that need an answer read publishEvent's return value. Some replies
 * are cast directly, so they throw on any other type; others are compared with == true, so any
 * other value counts as false. Only the user agent and the destroyed flag are held here; the
 * identifier and all other state live in the view model.
 */
package app.webview

import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import app.presentation.ViewModel
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * Publishes WebView events as named messages through [eventPublisher].
 */
class WebViewEventBridge(
    val eventPublisher: ViewModel,
) : WebViewEvents {
    /**
     * Reads straight from the view model, so setViewModelIdentifier below changes it at once.
     */
    override fun getViewModelIdentifier(): String =
        eventPublisher.identifier

    override fun publishNativeObject(nativeObject: Any) {
        eventPublisher.setWebViewPresenter(nativeObject)
    }

    override fun onPageStarted(url: String) {
        eventPublisher.publishEvent("onPageStarted", mapOf("url" to url))
    }

    override fun onLoadData() {
        eventPublisher.publishEvent("onLoadData", null)
    }

    override fun onPageFinished(url: String) {
        eventPublisher.publishEvent("onPageFinished", mapOf("url" to url))
    }

    /**
     * Cast with as String: a null or non-string reply throws.
     */
    override fun getWebViewConfigurationString(): String =
        eventPublisher.publishEvent("getWebViewConfigurationString", null) as String

    override fun onHistoryChanged(
        canNavigateBack: Boolean,
        canNavigateForward: Boolean,
        currentIndex: Int,
        currentUrl: String?,
        currentHost: String?,
        currentTitle: String?,
        history: ArrayList<String?>,
    ) {
        // The history list becomes an array, and null entries are kept.
        eventPublisher.publishEvent(
            "onHistoryChanged", mapOf(
                "canNavigateBack" to canNavigateBack,
                "canNavigateForward" to canNavigateForward,
                "currentIndex" to currentIndex,
                "currentUrl" to currentUrl,
                "currentHost" to currentHost,
                "currentTitle" to currentTitle,
                "history" to history.toTypedArray(),
            ),
        )
    }

    /**
     * permissionId is the key WebChromeClientImpl stored the request under, so a reply naming it
     * can find the request.
     */
    override fun onPermissionRequest(request: PermissionRequest, permissionId: Int) {
        eventPublisher.publishEvent(
            "permissionRequest", mapOf(
                "permissions" to request.resources,
                "permissionId" to permissionId,
            ),
        )
    }

    /**
     * The reply must be a Boolean or the cast throws; WebChromeClientImpl does not use the result
     * and returns true to WebView.
     */
    override fun onJavaScriptAlertAttempt(
        showCancel: Boolean,
        url: String,
        message: String,
        jsResult: JsResult,
    ): Boolean = eventPublisher.publishEvent(
        "javaScriptAlertAttempt", mapOf(
            "url" to url,
            "message" to message,
            "showCancel" to showCancel,
        ),
    ) as Boolean

    /**
     * Only a Boolean true counts; null, the string "true" or any other reply yields false.
     */
    override fun shouldLoadAboutBlank(): Boolean =
        eventPublisher.publishEvent("shouldLoadAboutBlank", null) == true

    /**
     * The reply is turned into a string, so Boolean true and the string "true" in any case both
     * give true; null becomes "null" and gives false.
     */
    override fun onWebViewCrash(): Boolean =
        eventPublisher.publishEvent("onWebViewCrash", null)
            .toString().toBoolean()

    override fun onJSMessage(methodName: String, body: String?) {
        HyprMXLog.d("onJSMessage($methodName, $body")
        eventPublisher.publishEvent("onJSMessage", mapOf("name" to methodName, "body" to body))
    }

    override fun setViewModelIdentifier(identifier: String) {
        eventPublisher.identifier = identifier
    }

    /**
     * As in shouldLoadAboutBlank, only a Boolean true reply counts.
     */
    override fun shouldTakeFocus(): Boolean =
        eventPublisher.publishEvent("shouldTakeFocus", null) == true

    override fun onReceivedError(description: String, errorCode: String, url: String) {
        eventPublisher.publishEvent(
            "onReceivedError", mapOf(
                "errorMessage" to description,
                "errorCode" to errorCode,
                "url" to url,
            ),
        )
    }

    /**
     * acceptTypes is passed as the raw array; the reply is cast to Boolean and throws if it is
     * null or of another type.
     */
    override fun openFileChooser(fileChooserParams: WebChromeClient.FileChooserParams): Boolean =
        eventPublisher.publishEvent(
            "openFileChooser", mapOf(
                "acceptTypes" to fileChooserParams.acceptTypes,
            ),
        ) as Boolean

    override fun onWebViewSizeChange(width: Float, height : Float) {
        eventPublisher.publishEvent("webViewSizeChange", mapOf(
            "height" to height,
            "width" to width,
        ))
    }


    /**
     * The view model is only told of the request; returning null lets WebView load it normally.
     */
    override fun shouldInterceptRequest(
        url: String,
        scheme: String?,
        isMainFrame: Boolean,
    ): WebResourceResponse? {
        eventPublisher.publishEvent(
            "shouldInterceptRequest", mapOf(
                "url" to url,
                "isMainFrame" to isMainFrame,
                "scheme" to scheme
            )
        )
        return null
    }

    /**
     * A link the page wants to open in place.
     */
    override fun loadUrl(url: String) {
        eventPublisher.publishEvent("loadUrl", mapOf("url" to url))
    }

    /**
     * Kept only here; nothing in this class applies it to a WebView.
     */
    override var userAgent: String = ""

    override fun isReady(): Boolean = eventPublisher.publishEvent("isReady", null) == true

    /**
     * Set only by destroy and never reset; no other method here checks it.
     */
    private var destroyed = false

    override fun destroy() {
        destroyed = true
        eventPublisher.destroy()
    }

    override fun isDestroyed(): Boolean = destroyed

    /**
     * The first URL of a window the page opened.
     */
    override fun openUrl(url: String) {
        eventPublisher.publishEvent("openUrl", mapOf("url" to url))
    }

    /**
     * Both scales are passed through unchanged, so the view model receives the old and new values
     * together.
     */
    override fun onScaleChanged(oldScale: Float, newScale: Float) {
        eventPublisher.publishEvent("onScaleChanged", mapOf("oldScale" to oldScale, "newScale" to newScale))
    }
}
