/*
 * Tears down the overlay after a display error. It logs the message, finishes the activity if one
 * is set, and destroys the web view. It then clears the presenter's activity, holder and context.
 */
package overlay.session

import com.hyprmx.android.sdk.overlay.HyprMXBrowserActivity
import com.hyprmx.android.sdk.utility.HyprMXLog

class DisplayErrorAction(private val controller: OverlayPresenter, private val message: String) {
    suspend operator fun invoke() {
        HyprMXLog.d("Dislay error occured while displaying the browser: $message")
        if (controller.activity != null) {
            (controller.activity as HyprMXBrowserActivity).finish()
        }

        controller.webView.destroyWebView()

        // These are cleared only after the teardown, so the actions that guard on activity or
        // context do nothing afterwards.
        // Lets the overlay be presented again
        controller.holder?.bridge?.overlayPresented = false
        controller.activity = null
        controller.holder = null
        controller.context = null
    }
}
