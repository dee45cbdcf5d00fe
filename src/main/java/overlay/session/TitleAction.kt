/*
 * Logs the given title and shows it in the browser activity's title bar. It clears actionPending
 * first, so the flag resets even when no activity is attached.
 */
package overlay.session

import com.hyprmx.android.sdk.overlay.HyprMXBrowserActivity
import com.hyprmx.android.sdk.utility.HyprMXLog

class TitleAction(private val controller: OverlayPresenter, private val title: String) {
    suspend operator fun invoke() {
        HyprMXLog.d("Updating title to ($title)")
        controller.actionPending = false
        (controller.activity as HyprMXBrowserActivity?)?.apply {
            binding!!.toolbar.titleView.text = this@TitleAction.title
        }
    }
}
