/*
 * Forwards each WebViewClient callback to a WebViewMediator, first reducing platform objects to
 * strings and values: request URLs become strings, errors become description and code text, and
 * the back-forward list becomes a URL list. Whether to override a navigation, intercept a request
 * or survive a renderer crash is the mediator's return value, handed straight back to the WebView.
 */
package app.webview

import android.graphics.Bitmap
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Passes the ad web view's page events to its presenter: page start and finish, errors, history,
 * scale, link loads (through its URL filter), requests and render-process crashes.
 */
class WebViewClientImpl(private val presenter: WebViewMediator) : WebViewClient() {

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        presenter.onPageStarted(url)
    }

    override fun onPageFinished(view: WebView, url: String) {
        presenter.onPageFinished(url)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Only main-frame errors reach the presenter; a failed subresource such as an image is
        // ignored.
        if (request.isForMainFrame) {
            presenter.onReceivedError(error.description.toString(), error.errorCode.toString(), request.url.toString())
        }
    }

    /**
     * True stops the WebView from loading the URL itself; false lets it load.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        presenter.resolveUrl(request.url.toString())

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
        presenter.shouldInterceptRequest(request.url.toString(), request.requestHeaders["Referer"], request.isForMainFrame)

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean =
        presenter.onWebViewCrash()

    override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
        presenter.onScaleChanged(oldScale, newScale)
    }

    override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
        val list = view.copyBackForwardList()
        // Copies every back-forward entry in order; after visiting a then b, the history is [a, b]
        // with currentIndex 1.
        val history = ArrayList<String?>((0 until list.size).map { list.getItemAtIndex(it).url })
        // url comes from the callback and may be null, while title and original URL are read from
        // the view at this moment.
        presenter.onHistoryChanged(
            view.canGoBack(), view.canGoForward(), list.currentIndex, url, view.title, view.originalUrl, history
        )
    }
}
