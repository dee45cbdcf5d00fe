/*
 * Loads the URL through the browser activity's url loader, on the caller's own dispatcher with no
 * switch. Nothing happens without an activity.
 */
package overlay.session

import com.hyprmx.android.sdk.overlay.HyprMXBrowserActivity

class DispatchLoadUrlAction(
    private val controller: OverlayPresenter,
    private val url: String
) {
    suspend operator fun invoke() {
        (controller.activity as HyprMXBrowserActivity?)?.apply {
            webView.loadUrl(url, null)
        }
    }
}
