/*
 * Hosts one WebView that fills a FrameLayout and, after bindViewModel, routes its events through a
 * WebViewMediator built from the SDK controller's presenter factory. Binding installs the WebView
 * client, chrome client, download listener and two named JavaScript interfaces, all holding the
 * same mediator. destroyWebView detaches these, clears the binding and destroys the WebView, so
 * the container cannot be reused afterwards. Window attach and detach, size changes and dialog
 * show or dismiss become lifecycle events on the binding. applySettings copies a
 * WebViewConfiguration onto the WebView's settings.
 */
package app.webview

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.JsResult
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.net.Uri
import app.controller.HyprMXDelegate
import bridge.ScopedPublisher
import app.jsbridge.MraidJavascriptInterface
import app.jsbridge.OfferViewerJavascriptInterface
import app.media.MediaDelegate
import app.media.pxToDp
import app.presentation.PresentationRegistry
import app.presentation.ViewModelFactory
import app.resources.DialogStrings
import com.hyprmx.android.sdk.utility.HyprMXLog
import org.json.JSONObject

/**
 * Hosts a [WebView] and binds it to a [WebViewMediator], which receives the
 * WebView's client, chrome client, download and JavaScript interface callbacks.
 */
class WebViewContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    userAgent: String? = null,
    webView: WebView = WebViewFactory.create(context)
) : FrameLayout(context, attrs, defStyleAttr), WebViewHost {

    /**
     * Runs before the property initializers below, so it uses the constructor parameter; the
     * webView property then receives the same instance.
     */
    init {
        attachWebView(webView)
    }

    /**
     * Null until bindViewModel finds a presenter factory, and again after destroyWebView; every
     * callback below does nothing while it is null.
     */
    var presenterBinding: WebViewMediator? = null
    /**
     * Needed by showJsDialog to build an AlertDialog; while it is null no dialog is shown.
     */
    var containingActivity: Activity? = null
    /**
     * Read only by applySettings, so setting it has no effect until applySettings runs.
     */
    var webViewConfig: WebViewConfiguration? = null

    /**
     * Assigning a new WebView here does not add it to the layout; attachWebView does that.
     */
    var webView: WebView = webView

    // Captured once when the container is created
    val currentUrl : String? = webView.url
    val progress : Int = webView.progress

    /**
     * The attach event is dispatched before the superclass call, while the detach event is
     * dispatched after it.
     */
    override fun onAttachedToWindow() {
        HyprMXLog.d("onAttachedToWindow ${presenterBinding?.getViewModelIdentifier()}")
        presenterBinding?.dispatchLifecycleEvent("onAttachedToWindow")
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        HyprMXLog.d("onDetachedFromWindow ${presenterBinding?.getViewModelIdentifier()}")
        super.onDetachedFromWindow()
        presenterBinding?.dispatchLifecycleEvent("onDetachedFromWindow")
    }

    /**
     * Sizes arrive in pixels and pass through pxToDp before they reach the mediator.
     */
    override fun onSizeChanged(width: Int, height: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(width, height, oldW, oldH)
        presenterBinding?.let {
            val widthDepPixels = pxToDp(width, context)
            val heightDepPixels = pxToDp(height, context)
            it.onWebViewSizeChange(widthDepPixels, heightDepPixels)
        }
    }

    /**
     * Fills the container in both directions; addView throws if the WebView already has a parent.
     */
    fun attachWebView(webView: WebView) {
        webView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
        )
        addView(webView)
    }


    /**
     * Used as the cancel listener, which fires on back or a touch outside either dialog, so the
     * page's alert or confirm is answered as cancelled.
     */
    private fun onJsAlertCancel(jsResult: JsResult, dialogInterface: DialogInterface) {
        jsResult.cancel()
    }

    /**
     * OK button of both dialogs: the page's alert is dismissed or its confirm returns true.
     */
    private fun onJsAlertConfirm(
        jsResult: JsResult,
        dialogInterface: DialogInterface,
        which: Int
    ) {
        dialogInterface.dismiss()
        jsResult.confirm()
    }

    /**
     * Cancel button, present only when showCancel is set; the page's confirm returns false.
     */
    private fun onJsConfirmCancel(
        jsResult: JsResult,
        dialogInterface: DialogInterface,
        which: Int
    ) {
        dialogInterface.dismiss()
        jsResult.cancel()
    }

    /**
     * No callback is passed, so the script's result is discarded.
     */
    override fun runScript(script: String) {
        webView.evaluateJavascript(script, null)
    }

    /**
     * Any step may be null; a null anywhere leaves bindViewModel without a factory, so no binding
     * is made.
     */
    private fun getPresenterFactory(): PresentationRegistry? {
        val sdkController =  HyprMXDelegate.getSdkController()
        val appModule = sdkController?.appModule
        return appModule?.presenterFactory
    }

    /**
     * A non-blank userAgent is applied first in every case. Then three cases: bound to the same
     * identifier returns at once; bound to another identifier renames the binding and publishes it
     * again; unbound builds a new mediator.
     */
    fun bindViewModel(viewModelIdentifier: String, userAgent: String?) {
        userAgent?.takeIf { it.isNotBlank() }?. let {
            webView.settings.userAgentString = it
        }

        val presenter = presenterBinding
        if (presenter != null) {
            val currentIdentifier = presenter.getViewModelIdentifier()
            // Example: bound as "a" and called with "b", the binding is renamed to "b" and
            // published; a second call with "b" then changes nothing.
            if (currentIdentifier != viewModelIdentifier) {
                HyprMXLog.d("Rebind webview from $currentIdentifier to $viewModelIdentifier")
                presenter.setViewModelIdentifier(viewModelIdentifier)
                presenter.publishNativeObject(presenter)
            }
            return
        }

        // Reached only when unbound; without a factory the WebView keeps its current clients and
        // no interfaces are attached.
        val presenterFactory = getPresenterFactory()

        presenterFactory?.let { impl ->
            val viewModel = ViewModelFactory.attachViewModel(impl.jsEngine, viewModelIdentifier)

            // The one view model is the event publisher for the mediator, its media delegate, its
            // lifecycle publisher and its event bridge, so all of them share its identifier.
            presenterBinding = WebViewMediator(
                webViewHolder = this,
                viewModelIdentifier = viewModelIdentifier,
                jsEngine = impl.jsEngine,
                coroutineScope = impl.coroutineScope,
                eventPublisher = viewModel,
                urlFilter = MediaDelegate(viewModel, impl.coroutineScope),
                lifecycleHandler = ScopedPublisher(viewModel, impl.coroutineScope),
                sharedInterface = WebViewEventBridge(eventPublisher = viewModel)
            ).also {
                HyprMXLog.d("Updating webview with chrome, client, download, js listeners")
                // Installed only on first binding; a rebind keeps these listeners, which still
                // hold the same mediator.
                webView.webViewClient = WebViewClientImpl(it)
                webView.webChromeClient = WebChromeClientImpl(it, 0)
                webView.setDownloadListener(it)
            }
        }
        HyprMXLog.d("Attaching JS Interfaces")

        // Interfaces are registered by name, so adding again under the same name replaces the
        // earlier object.
        presenterBinding?.let {
            webView.addJavascriptInterface( OfferViewerJavascriptInterface(it),  "AndroidOfferViewerJavascriptInterface")
            webView.addJavascriptInterface( MraidJavascriptInterface(it), "mraidJSInterface")
        }

    }

    /**
     * about:blank is requested while the binding can still be asked, and the holder link is cut so
     * the mediator no longer reaches this container.
     */
    fun destroyWebView() {
        presenterBinding?.also {
            if (it.shouldLoadAboutBlank()) {
                webView.loadUrl("about:blank")
            }
        }
        presenterBinding?.also {
            it.webViewHolder = null
        }
        // Removed while the binding is still set, which is what removeJavascriptInterfaces checks.
        removeJavascriptInterfaces()
        presenterBinding = null
        containingActivity = null
        // A plain WebViewClient replaces the custom one so later navigation callbacks stop
        // reaching the released mediator; destroy comes last because the WebView must not be used
        // after it.
        webView.webChromeClient = null
        webView.webViewClient = WebViewClient()
        webView.destroy()
    }

    /**
     * Disabling touch blocks only drags, since the listener consumes ACTION_MOVE and taps still
     * pass through. Enabling only removes the listener; the scroll bars switched off here belong
     * to the container, not the WebView.
     */
    override fun setTouchEnabled(touchEnabled: Boolean) {
        if (touchEnabled) {
            webView.setOnTouchListener(null)
        } else {
            webView.setOnTouchListener { v, event -> isTouchMove(v, event) }
            this.setHorizontalScrollBarEnabled(false)
            this.setVerticalScrollBarEnabled(false)
        }
    }

    /**
     * Returns true only for ACTION_MOVE; a tap's ACTION_DOWN and ACTION_UP return false and reach
     * the WebView.
     */
    private fun isTouchMove(v: View?, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_MOVE) {
            return true
        }
        return false
    }

    /**
     * showCancel true builds a confirm dialog with OK and Cancel, false an alert with OK only;
     * each path answers jsResult once.
     */
    override fun showJsDialog(
        showCancel: Boolean,
        message: String,
        jsResult: JsResult,
    ) {
        containingActivity?.let {
            val dialog = AlertDialog.Builder(it).setMessage(message)
                .setPositiveButton(
                    DialogStrings.ok
                ) { d, which -> onJsAlertConfirm(jsResult, d, which) }.apply {
                    // The cancel button exists only when showCancel is set; back or a touch
                    // outside cancels either dialog, which answers the page too.
                    if (showCancel) {
                        setNegativeButton(
                            DialogStrings.cancel
                        ) { d, which -> onJsConfirmCancel(jsResult, d, which) }
                    }
                    setCancelable(true).setOnCancelListener {
                        onJsAlertCancel(
                            jsResult,
                            it
                        )
                    }
                }.create()
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
        }
    }

    override fun onPause() {
        webView.onPause()
    }

    /**
     * Interfaces are attached before the load so the page being loaded can see them; a non-blank
     * userAgent replaces the current one, while a null or blank one keeps it.
     */
    override fun loadUrl(url: String, userAgent: String?) {
        HyprMXLog.d("Attaching JS Interfaces")
        presenterBinding?.let {
            webView.addJavascriptInterface( OfferViewerJavascriptInterface(it),  "AndroidOfferViewerJavascriptInterface")
            webView.addJavascriptInterface( MraidJavascriptInterface(it), "mraidJSInterface")
        }

        HyprMXLog.d("loadUrl($url) with userAgent = $userAgent")

        if (!userAgent.isNullOrBlank()) {
            webView.settings.userAgentString = userAgent
        }

        webView.loadUrl(url)
    }

    /**
     * Does nothing when unbound, so it must run before presenterBinding is cleared.
     */
    override fun removeJavascriptInterfaces() {
        HyprMXLog.d("Removing JS Interfaces")
       if (presenterBinding != null) {
           webView.removeJavascriptInterface("AndroidOfferViewerJavascriptInterface")
           webView.removeJavascriptInterface("mraidJSInterface")
       }
    }

    override fun onResume() {
        webView.onResume()
    }

    /**
     * No-op until webViewConfig is set. backgroundColor is hex without the leading #, so "FF0000"
     * becomes "#FF0000"; Color.parseColor throws IllegalArgumentException on text it cannot parse.
     */
    override fun applySettings() {
        webViewConfig?.let {
            // isScrollable false installs the listener that blocks drags.
            setTouchEnabled(it.isScrollable)

            webView.setBackgroundColor(Color.parseColor("#" + it.backgroundColor))

            webView.overScrollMode =
                if (it.isBounceEnabled) OVER_SCROLL_ALWAYS else OVER_SCROLL_NEVER

            // set the webview user agent ONLY if there is one passed in the webview configuration.
            if (!it.customUserAgent.isNullOrEmpty()) webView.settings.userAgentString = it.customUserAgent

            webView.settings.javaScriptEnabled = it.isJavascriptEnabled
            webView.settings.domStorageEnabled = it.isDomStorageEnabled
            webView.settings.loadWithOverviewMode = it.isLoadWithOverviewMode
            webView.settings.useWideViewPort = it.isUseWideViewPort
            webView.settings.setSupportZoom(it.isAllowPinchGesture)
            webView.settings.displayZoomControls = it.isDisplayZoomControls
            webView.settings.builtInZoomControls = it.isBuiltInZoomControls
            // WebView calls onCreateWindow only when multiple windows are supported, so this gates
            // the pop-up handling in WebChromeClientImpl.
            webView.settings.setSupportMultipleWindows(it.isSupportMultiWindow)
            webView.settings.mediaPlaybackRequiresUserGesture = it.isPlaybackRequiresUserAction
        }
    }

    /**
     * Applies the string as given, unlike loadUrl and bindViewModel, which skip blank values.
     */
    override fun setUserAgent(userAgent: String) {
        webView.settings.userAgentString =
            userAgent
    }

    /**
     * Gives the page its JavaScript interfaces again; they are seen after its next load.
     */
    fun addJavascriptInterface() {
        presenterBinding?.let {
            webView.addJavascriptInterface( OfferViewerJavascriptInterface(it),  "AndroidOfferViewerJavascriptInterface")
            webView.addJavascriptInterface( MraidJavascriptInterface(it), "mraidJSInterface")
        }
    }

    /**
     * Loads the ad's HTML markup.
     */
    fun setAdHtml(data: String) {
        // A null base URL makes WebView use about:blank as the page origin, so relative links in
        // the markup do not resolve against any site.
        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null)
    }

    /**
     * Posts {url, params} to the catalog frame's URL.
     */
    fun setCatalogFramePost(data: String) {
        // Example: {"url":U,"params":"x=1"} posts the bytes of x=1 to U; a missing params posts an
        // empty body, while a missing url or malformed JSON throws JSONException.
        val json = JSONObject(data)
        webView.postUrl(json.getString("url"), json.optString("params").encodeToByteArray())
    }

    /**
     * Answers the page's pending file chooser with the captured image, or with none.
     */
    fun imageCaptured(url: String) {
        // An empty url answers null, which reports the choice as cancelled; the callback is then
        // cleared so it is not answered a second time.
        presenterBinding?.let {
            it.fileChooserCallback?.onReceiveValue(if (url.isEmpty()) null else arrayOf(Uri.parse(url)))
            it.fileChooserCallback = null
        }
    }

    /**
     * The JS core's dialog over this web view was shown or dismissed.
     */
    fun onShown() {
        // Both dialog events reach only a bound mediator; while unbound they are dropped.
        presenterBinding?.dispatchLifecycleEvent("onDialogShown")
    }

    fun onDismissed() {
        presenterBinding?.dispatchLifecycleEvent("onDialogDismissed")
    }
}
