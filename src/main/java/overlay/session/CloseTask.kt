/*
 * Runs the close sequence for a presenter: calls close on its publisher, tells the bridge's
 * listener, clears overlayPresented so the overlay can be shown again, tells the opening bridge the
 * browser closed, and finally runs FinishActivityAction in a coroutine on the presenter.
 */
package overlay.session

import com.hyprmx.android.sdk.overlay.HyprMXBrowserActivity
import kotlinx.coroutines.launch

class CloseTask(private val browserState: OverlayPresenter) {
    fun execute() {

        // Notifies views the web view request has been closed
        browserState.close()

        // Notifies controller the web view request has closed
        browserState.holder?.bridge?.let { bridge ->
            bridge.listener?.notifyClosed()
            // Reset the state to support being presented again
            bridge.overlayPresented = false
        }

        browserState.activity?.let {
            with(it as HyprMXBrowserActivity) {
                presenter?.holder?.bridge?.hyprMXBrowserClosed()
            }
        }

        browserState.launch {
            FinishActivityAction(browserState)()
        }

    }

}
