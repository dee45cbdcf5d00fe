/*
 * Finishes the presenter's activity as a browser activity, or does nothing when no activity is
 * set.
 */
package overlay.session

import com.hyprmx.android.sdk.overlay.HyprMXBrowserActivity

class FinishActivityAction(private val controller: OverlayPresenter) {
    suspend operator fun invoke() {
        (controller.activity as HyprMXBrowserActivity?)?.finish()
    }
}
