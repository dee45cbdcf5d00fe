/*
 * Hands out a WebViewContainer for a view model identifier. It takes a preloaded one from the
 * preload controller's map when the identifier is present, and otherwise builds a new one from the
 * application context and config.
 */
package app.webview

import android.content.Context
import android.webkit.WebView
import com.hyprmx.android.sdk.utility.HyprMXLog
import preload.cache.PreloadController
import preload.cache.PreloadControllerInterface

class WebViewFactory(
    private val appContext: Context,
    internal val preloadController: PreloadControllerInterface,
) {

    // Reuses a preloaded web view for the identifier if there is one, otherwise creates a new container.
    fun getWebView(viewModelIdentifier: String, userAgent: String?): WebViewContainer {
        // The cast needs the concrete PreloadController; any other implementation throws
        // ClassCastException.
        val controller = preloadController as PreloadController
        HyprMXLog.d("getPreloadedWebView for $viewModelIdentifier")
        val preloaded = if (controller.preloadedWebViews.containsKey(viewModelIdentifier)) {
            HyprMXLog.d("Preloaded WebView found for $viewModelIdentifier")
            val webView = controller.preloadedWebViews[viewModelIdentifier]
            controller.removeInstance(viewModelIdentifier)
            webView
        } else {
            null
        }
        // userAgent is used only for a new container, since a preloaded one is returned as it is; a
        // null value stored under the identifier also falls back to a new container.
        return preloaded ?: WebViewContainer(appContext, userAgent = userAgent)
    }

    companion object {
        /**
         * A web view set up for ads: JavaScript and DOM storage on, media without a user gesture.
         */
        fun create(context: Context): WebView = WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.mediaPlaybackRequiresUserGesture = false
        }
    }
}
