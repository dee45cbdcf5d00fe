/*
 * Tests the ad web view of an offer viewer controller. It covers page events, alert and confirm
 * dialogs, permission requests, the file chooser, pop-up windows, downloads, configuration updates
 * and teardown. show() opens a shown ad in HyprMXOfferViewerActivity and keeps its view model id,
 * WebView and controller, and tests then call the WebView's shadow clients directly. Answers go
 * back through the JS core: webViewPresenter runs a call on the view model's presenter and idles
 * the main looper, and events(vm) reads what the core received.
 */
package app.viewcontroller

import android.content.DialogInterface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.jsbridge.OfferViewerJavascriptInterface
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class AdWebViewTest : OfferTest() {

    /**
     * This is the view model id of the shown controller, used to address ViewModelController in
     * the JS core.
     */
    private lateinit var vm: String
    private lateinit var web: WebView
    private lateinit var controller: HyprMXBaseViewController

    private fun show() {
        controller = start(HyprMXOfferViewerActivity::class.java, showAd()).get().controller!!
        vm = controller.identifier()
        web = controller.webView.webView
    }

    /**
     * Runs the call, then idles so the native side has handled it before the assertions.
     */
    private fun webViewPresenter(call: String) {
        js("ViewModelController.getViewModel('$vm').webViewPresenter.$call;")
        idle()
    }

    /**
     * A fixed main-frame GET request, needed because onReceivedError takes a request rather than a
     * URL.
     */
    private val request = object : WebResourceRequest {
        override fun getUrl() = Uri.parse("https://example.com/p")
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun pageEventsAndPageMessagesReachTheJsCore() {
        show()
        val client = shadowOf(web).webViewClient
        client.onPageStarted(web, "https://example.com/p", null)
        client.onPageFinished(web, "https://example.com/p")
        client.onReceivedError(web, request, object : WebResourceError() {
            // Only the description is checked below, as a fragment of the core's events.
            override fun getErrorCode() = -2
            override fun getDescription() = "host lookup"
        })
        (shadowOf(web).getJavascriptInterface("AndroidOfferViewerJavascriptInterface") as OfferViewerJavascriptInterface)
            .postMessage("ready", "{}")
        idle()
        val events = events(vm)
        // Each fragment is also the assertion message, so a failure names the missing event.
        listOf("onPageStarted", "onPageFinished", "host lookup", "\"name\":\"ready\"").forEach { assertTrue(it, events.contains(it)) }
    }

    @Test
    fun alertAndConfirmShowDialogsThatAnswerThePage() {
        show()
        var confirmed = false
        // The receiver records the result flag the dialog leaves in the JsResult.
        val alertResult = JsResult { confirmed = it.result }
        val chrome = shadowOf(web).webChromeClient
        chrome.onJsAlert(web, "https://example.com/p", "Hello", alertResult)
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Hello", shadowOf(alert).message.toString())
        // An alert has no visible negative button, and a hidden one counts as absent because 0 is
        // View.VISIBLE.
        assertNull(alert.getButton(DialogInterface.BUTTON_NEGATIVE)?.takeIf { it.visibility == 0 })
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(confirmed)

        val confirmResult = JsResult { }
        chrome.onJsConfirm(web, "https://example.com/p", "Sure?", confirmResult)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // The negative button of a confirm cancels the result rather than confirming it.
        assertTrue(shadowOf(confirmResult).wasCancelled())

        val backResult = JsResult { }
        chrome.onJsAlert(web, "https://example.com/p", "Bye", backResult)
        // Dismissing the alert without pressing a button also cancels its result.
        ShadowAlertDialog.getLatestAlertDialog().cancel()
        idle()
        assertTrue(shadowOf(backResult).wasCancelled())
    }

    @Test
    fun permissionsFileChooserPopUpsAndDownloadsGoThroughTheJsCore() {
        show()
        val chrome = shadowOf(web).webChromeClient
        val granted = mutableListOf<String>()
        chrome.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin() = Uri.parse("https://example.com")
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<out String>) { granted += resources }
            override fun deny() { granted += "denied" }
        })
        assertTrue(events(vm).contains("permissionRequest"))
        // Grants the requested resource in a response for permissionId 0, so grant must receive
        // exactly that resource.
        webViewPresenter("""permissionResponse(JSON.stringify({permissionId: 0, permissions: [{permission: '${PermissionRequest.RESOURCE_VIDEO_CAPTURE}', granted: true}]}))""")
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), granted)

        var files: Array<Uri?>? = null
        // Returning true keeps the callback, which imageCaptured later fills with the URI.
        assertTrue(chrome.onShowFileChooser(web, ValueCallback { files = it }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = null
        }))
        assertTrue(events(vm).contains("openFileChooser"))
        webViewPresenter("imageCaptured('content://pictures/3')")
        assertEquals(Uri.parse("content://pictures/3"), files!!.single())

        val transport = web.WebViewTransport()
        // The transport rides in the message's obj, and onCreateWindow puts the pop-up WebView
        // into it. URL loads in that pop-up are reported to the core.
        chrome.onCreateWindow(web, false, true, Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport })
        val popUp = transport.webView
        shadowOf(popUp).webViewClient.shouldOverrideUrlLoading(popUp, "https://example.com/popup")
        assertTrue(events(vm).contains("https://example.com/popup"))

        // A PDF download is sent to the core as an event, while an image URL is loaded in the
        // WebView itself.
        controller.webView.presenterBinding!!.onDownloadStart("https://example.com/file.pdf", "agent", "", "application/pdf", 10)
        controller.webView.presenterBinding!!.onDownloadStart("https://example.com/cat.png", "agent", "", "image/png", 10)
        idle()
        assertTrue(events(vm).contains("https://example.com/file.pdf"))
        assertEquals("https://example.com/cat.png", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun configUpdatesApplyAndDestroyRemovesTheInterfaces() {
        show()
        // Pushes a full configuration, of which three settings are checked below.
        webViewPresenter("""updateWebViewConfiguration(JSON.stringify({isWebViewScrollable: true, isWebViewScrollBounceEnabled: false,
            allowsPinchGesture: true, allowsLinkPreview: false, javaScriptEnabled: false, domStorageEnabled: false,
            loadWithOverviewMode: false, useWideViewPort: false, displayZoomControls: false, builtInZoomControls: true,
            supportsMultipleWindows: false, alpha: 'FF', backgroundColor: '112233', customUserAgent: 'AdAgent/1',
            playbackRequiresUserAction: true}))""")
        assertFalse(web.settings.javaScriptEnabled)
        assertTrue(web.settings.builtInZoomControls)
        assertEquals("AdAgent/1", web.settings.userAgentString)

        controller.webView.destroyWebView()
        assertNull(shadowOf(web).getJavascriptInterface("AndroidOfferViewerJavascriptInterface"))
        assertNull(shadowOf(web).getJavascriptInterface("mraidJSInterface"))
    }
}
