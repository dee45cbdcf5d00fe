/*
 * Logs the change, clears actionPending, and enables or disables the browser's back button. The
 * flag is cleared before the activity check, so it resets even when no activity is attached.
 */
package overlay.session

import com.hyprmx.android.sdk.overlay.HyprMXBrowserActivity
import com.hyprmx.android.sdk.utility.HyprMXLog

class BackNavigationAction(private val enabled: Boolean, private val controller: OverlayPresenter) {
    suspend operator fun invoke() {
        HyprMXLog.d("Updating back navigation to ($enabled)")
        controller.actionPending = false
        (controller.activity as HyprMXBrowserActivity?)?.apply {
            binding!!.navBar.backButton.isEnabled = enabled
        }
    }
}
