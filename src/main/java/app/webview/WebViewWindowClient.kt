package app.webview

import android.webkit.WebView
import android.webkit.WebViewClient
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * Client for a page-opened window. Its first navigation goes to the presenter's window opener
 * instead of loading here.
 */
class WebViewWindowClient(val webView: WebView, val chromeClient: WebChromeClientImpl) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Replace this client so only the first navigation of the new window is forwarded
        webView.webViewClient = WebViewClient()
        val client = chromeClient.client
        HyprMXLog.d("onCreateWindow $url")
        client.openUrl(url)
        return true
    }
}
