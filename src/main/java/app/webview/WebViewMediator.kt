/*
 * Connects a web view container with a JavaScript bridge and the view model behind
 * SharedInterface. Calls from the page or the bridge are either forwarded to sharedInterface,
 * urlFilter or lifecycleHandler, or turned into actions on the container held in webViewHolder.
 * Actions on the web view are launched in coroutineScope and read webViewHolder only when they
 * run. They therefore finish after the call returns, and they do nothing if the holder is null or
 * is not a WebViewContainer. Configuration updates arrive as JSON, are parsed into
 * WebViewConfigUpdate, copied into a WebViewConfiguration and applied to the container.
 */
package app.webview

import android.net.Uri
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.annotation.VisibleForTesting
import app.javascript.JsEngine
import app.media.UrlFilter
import app.media.UrlRedirect
import app.presentation.ViewModel
import bridge.LifecycleEventDispatcher
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Members written in this body take precedence over the "by" delegates. Every other member of
 * UrlFilter, LifecycleEventDispatcher, CoroutineScope and WebViewEvents goes straight to the matching
 * constructor argument. webViewHolder is a var, so it can be swapped or cleared, and every method
 * reads it at the moment it acts.
 */
class WebViewMediator(
    var webViewHolder: WebViewHost?,
    viewModelIdentifier: String,
    jsEngine: JsEngine,
    private val coroutineScope: CoroutineScope,
    eventPublisher: ViewModel,
    private val urlFilter: UrlFilter,
    private val lifecycleHandler: LifecycleEventDispatcher,
    private val sharedInterface: WebViewEvents,
) : WebViewCallbacks, UrlFilter by urlFilter, LifecycleEventDispatcher by lifecycleHandler, CoroutineScope by coroutineScope, JsBridge, WebViewEvents by sharedInterface {

    @VisibleForTesting
    var counter = 0

    /**
     * Kotlin runs this block before the property initializers declared below it, so code reached
     * from here must not touch pendingPermissionRequests or fileChooserCallback.
     */
    init {
        // Bind this mediator as the native object of the JS bridge.
        publishNativeObject(this)
        // Applies the shared interface's configuration as soon as the mediator exists; if the
        // holder is null at this point, the parsed settings are dropped.
        updateWebViewConfiguration(getWebViewConfigurationString())
    }

    /**
     * Maps a permission id to the platform request still waiting for an answer; permissionResponse
     * takes the entry out when it answers.
     */
    val pendingPermissionRequests = mutableMapOf<Int, PermissionRequest>()

    /**
     * Holds the file chooser callback still waiting for a result, so that a later chooser can
     * complete it first.
     */
    var fileChooserCallback: ValueCallback<Array<Uri?>?>? = null

    override fun addJavascriptInterface() {
        // Launched rather than called directly, so the container change happens on the scope's
        // dispatcher after this method has returned.
        coroutineScope.launch { (webViewHolder as? WebViewContainer)?.addJavascriptInterface() }
    }

    override fun removeJavascriptInterface() {
        coroutineScope.launch { (webViewHolder as? WebViewContainer)?.removeJavascriptInterfaces() }
    }

    /**
     * Unlike setUrl, this does not touch the web view; the URL only goes to the shared interface.
     */
    override fun loadUrl(url: String) {
        sharedInterface.loadUrl(url)
    }

    /**
     * Loads the URL in the container itself, asynchronously, whereas loadUrl only informs the
     * shared interface.
     */
    override fun setUrl(url: String) {
        coroutineScope.launch {
            (webViewHolder as? WebViewContainer)?.loadUrl(url, null)
        }
    }

    override fun setCatalogFramePost(data: String) {
        coroutineScope.launch {
            (webViewHolder as? WebViewContainer)?.setCatalogFramePost(data)
        }
    }

    override fun setAdHtml(data: String) {
        coroutineScope.launch {
            (webViewHolder as? WebViewContainer)?.setAdHtml(data)
        }
    }

    override var userAgent: String
        get() = sharedInterface.userAgent
        set(value) {
            sharedInterface.userAgent = value
        }

    override fun getWebViewConfigurationString(): String = sharedInterface.getWebViewConfigurationString()

    fun invokeJsMethod(methodName: String, argument: String?) {
        sharedInterface.onJSMessage(methodName, argument)
    }

    override fun runScript(script: String) {
        // The script is evaluated without a result callback, so its return value is discarded.
        coroutineScope.launch { (webViewHolder as? WebViewContainer)?.webView?.evaluateJavascript(script, null) }
    }

    // Always reports the dialog as handled; when the engine does not take it, the result is answered directly.
    override fun onJavaScriptAlertAttempt(
        isConfirmDialog: Boolean, url: String, message: String, jsResult: JsResult
    ): Boolean {
        val handledByEngine = sharedInterface.onJavaScriptAlertAttempt(
            showCancel = isConfirmDialog, url = url, message = message, jsResult = jsResult
        )
        // When the shared interface returns true, the message and jsResult are passed to the
        // container to show. Otherwise the result is answered here so the page does not wait.
        if (handledByEngine) {
            // The holder is cast without a check here, so a holder that is not a WebViewContainer
            // throws ClassCastException; the same holds in onDownloadStart,
            // updateWebViewConfiguration and onRenderProcessGone.
            webViewHolder?.let { (it as WebViewContainer).showJsDialog(isConfirmDialog, message, jsResult) }
        } else {
            // A JavaScript confirm() therefore returns false, and any other dialog, such as
            // alert(), is closed as if acknowledged.
            if (isConfirmDialog) jsResult.cancel() else jsResult.confirm()
        }
        return true
    }

    override fun onHistoryChanged(
        isBackEnabled: Boolean,
        isNavigationEnabled: Boolean,
        historyIndex: Int,
        currentUrl: String?,
        title: String?,
        originalUrl: String?,
        history: ArrayList<String?>
    ) {
        sharedInterface.onHistoryChanged(
            canNavigateBack = isBackEnabled,
            canNavigateForward = isNavigationEnabled,
            currentIndex = historyIndex,
            currentUrl = currentUrl,
            currentHost = currentUrl?.let { Uri.parse(it).host },
            currentTitle = title,
            history = history
        )
    }

    override fun isReady(): Boolean = sharedInterface.isReady()

    fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri?>?>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean {

        // close old one,
        // keep reference to new one,
        // and pass it to view model via sharedinterface.
        HyprMXLog.d("onShowFileChooser")
        // Passing null completes the previous request with no files before its callback is
        // replaced; otherwise that request would stay open.
        fileChooserCallback?.onReceiveValue(null)
        fileChooserCallback = filePathCallback
        // The new callback is only stored here; the choice itself is left to the shared interface,
        // and its result is returned.
        return sharedInterface.openFileChooser(fileChooserParams)
    }

    override fun openFileChooser(fileChooserParams: WebChromeClient.FileChooserParams): Boolean =
        sharedInterface.openFileChooser(fileChooserParams)

    override fun destroy() {
        sharedInterface.destroy()
    }

    override fun isDestroyed(): Boolean = sharedInterface.isDestroyed()

    override fun onDownloadStart(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimetype: String,
        contentLength: Long
    ) {
        HyprMXLog.d("onDownloadStart $url with type $mimetype")
        // filterDownloadUrl comes from the urlFilter delegate. Only a UrlRedirect result leads to
        // a load, and it loads the redirect's url rather than the download URL; any other result
        // drops the download.
        val result = filterDownloadUrl(url, mimetype)
        if (result is UrlRedirect) {
            webViewHolder?.let { (it as WebViewContainer).loadUrl(result.url, null) }
        }
    }

    override fun updateWebViewConfiguration(data: String) {
        // Every key is required: a missing key or a wrong type throws, the exception is caught
        // below, and no setting changes.
        val newConf: WebViewConfigUpdate? = try {
            val jsonObject = JSONObject(data)
            // backgroundColor is the alpha string followed by the backgroundColor string; for
            // example, "FF" and "336699" give "FF336699". customUserAgent is read with getString,
            // so it is never null here.
            WebViewConfigUpdate(
                jsonObject.getBoolean("isWebViewScrollable"),
                jsonObject.getBoolean("isWebViewScrollBounceEnabled"),
                jsonObject.getBoolean("allowsPinchGesture"),
                jsonObject.getBoolean("allowsLinkPreview"),
                jsonObject.getBoolean("javaScriptEnabled"),
                jsonObject.getBoolean("domStorageEnabled"),
                jsonObject.getBoolean("loadWithOverviewMode"),
                jsonObject.getBoolean("useWideViewPort"),
                jsonObject.getBoolean("displayZoomControls"),
                jsonObject.getBoolean("builtInZoomControls"),
                jsonObject.getBoolean("supportsMultipleWindows"),
                backgroundColor = "${jsonObject.getString("alpha")}${
                    jsonObject.getString(
                        "backgroundColor"
                    )
                }",
                customUserAgent = jsonObject.getString("customUserAgent"),
                isPlaybackRequiresUserAction = jsonObject.getBoolean("playbackRequiresUserAction")
            )
        } catch (e: Exception) {
            HyprMXLog.e("Exception parsing config ${e.localizedMessage}")
            null
        }

        if (newConf != null) {
            webViewHolder?.let {
                val container = it as WebViewContainer
                // The whole configuration is replaced before applySettings, so applySettings works
                // from the new values.
                container.webViewConfig = WebViewConfiguration(
                    newConf.isScrollable,
                    newConf.isBounceEnabled,
                    newConf.isAllowPinchGesture,
                    newConf.isLinkPreview,
                    newConf.isJavascriptEnabled,
                    newConf.isDomStorageEnabled,
                    newConf.isLoadWithOverviewMode,
                    newConf.isUseWideViewPort,
                    newConf.isDisplayZoomControls,
                    newConf.isBuiltInZoomControls,
                    newConf.isSupportMultiWindow,
                    newConf.backgroundColor,
                    newConf.customUserAgent,
                    newConf.isPlaybackRequiresUserAction
                )
                container.applySettings()
            }
        } else {
            HyprMXLog.d("Error parsing webview configuration update event")
        }
    }

    override fun openUrl(url: String) {
        sharedInterface.openUrl(url)
    }

    override fun dispatchLifecycleEvent(event: String) {
        lifecycleHandler.dispatchLifecycleEvent(event)
    }

    override fun permissionResponse(data: String) {
        val response = JSONObject(data)
        // This parsing sits outside the try, so malformed data throws to the caller and leaves any
        // pending request in the map.
        val id = response.getInt("permissionId")
        val permissions = response.getJSONArray("permissions")
        val allPermissions = mutableMapOf<String, Boolean>()
        for (i in 0 until permissions.length()) {
            val permission = permissions.getJSONObject(i)
            val permissionName = permission.getString("permission")
            // If a permission name appears twice, its last granted value wins.
            allPermissions[permissionName] = permission.getBoolean("granted")
        }
        // The request is removed before it is answered, so each id is answered at most once; an
        // unknown id yields null and the answer is skipped.
        val request = pendingPermissionRequests.remove(id)
        try {
            val grantedPermissions = allPermissions.filterValues { it }
            val permittedPermissions = grantedPermissions.map { it.key }
            // For example, entries A granted and B not granted grant just ["A"]; if nothing is
            // granted, the whole request is denied.
            if (permittedPermissions.isNotEmpty()) {
                request?.grant(permittedPermissions.toTypedArray())
            } else {
                request?.deny()
            }
        } catch (e: Exception) {
            HyprMXLog.e("Exception while adjusting permissions: ${e.localizedMessage}")
        }  catch (e: Error) {
            HyprMXLog.e("Error while adjusting permissions: ${e.localizedMessage}")
        }
    }

    override fun onWebViewCrash(): Boolean {
        HyprMXLog.e("onRenderProcessGone - The webview has reported a crash")
        // The shared interface decides whether the web view is abandoned, and that decision is
        // returned unchanged.
        val abandon = sharedInterface.onWebViewCrash()

        webViewHolder?.let { holder ->
            val container = holder as WebViewContainer
            HyprMXLog.d("Removing webview {${container.webView.hashCode()}")
            // Views are removed whether or not the web view is replaced, so when abandon is false
            // the container is left without its web view.
            container.removeAllViews()
            if (abandon) {
                // The replacement is built from the container's context and given the current
                // settings. It is wired to the same presenterBinding listener for page, chrome and
                // download events before being attached; with no binding it is attached without
                // those clients.
                val newWebView = WebViewFactory.create(container.context)
                // updates the reference in the WebViewHolder itself
                container.webView = newWebView
                container.applySettings()
                container.presenterBinding?.let { listener ->
                    container.webView.webViewClient = WebViewClientImpl(listener)
                    container.webView.webChromeClient = WebChromeClientImpl(listener)
                    container.webView.setDownloadListener(listener)
                }
                container.attachWebView(container.webView)
            }
        }

        return abandon
    }

    override fun pauseJSExecution() {
        coroutineScope.launch {
            (webViewHolder as? WebViewContainer)?.webView?.onPause()
        }
    }

    override fun resumeJSExecution() {
        coroutineScope.launch {
            (webViewHolder as? WebViewContainer)?.webView?.onResume()
        }
    }

    override fun navigateBack() {
        coroutineScope.launch {
            (webViewHolder as? WebViewContainer)?.webView?.goBack()
        }
    }

    override fun navigateForward() {
        coroutineScope.launch {
            (webViewHolder as? WebViewContainer)?.webView?.goForward()
        }
    }

    override fun imageCaptured(url: String) {
        coroutineScope.launch {
            (webViewHolder as? WebViewContainer)?.imageCaptured(url)
        }
    }

    /**
     * postParams is sent as its UTF-8 bytes.
     */
    override fun postUrl(url: String, postParams: String) {
        coroutineScope.launch {
            (webViewHolder as? WebViewContainer)?.webView?.postUrl(url, postParams.encodeToByteArray())
        }
    }

    override fun shouldInterceptRequest(url: String, referrer: String?, isForMainFrame: Boolean): WebResourceResponse? =
        sharedInterface.shouldInterceptRequest(url, referrer, isForMainFrame)

    override fun resolveUrl(url: String): Boolean = urlFilter.resolveUrl(url)

    override fun onScaleChanged(oldScale: Float, newScale: Float) {
        sharedInterface.onScaleChanged(oldScale, newScale)
    }

}
