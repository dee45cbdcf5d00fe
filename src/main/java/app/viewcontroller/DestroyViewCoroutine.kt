/*
 * Tears down the web view by destroying the shared connector, waiting one second, detaching and
 * destroying the web view, then cancelling the controller's job.
 */
package app.viewcontroller

import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay

internal class DestroyViewCoroutine(private val controller: HyprMXBaseViewController) {
    suspend operator fun invoke() {
        controller.fullScreenSharedConnector.destroy()
        delay(1000L)
        // Removal is needed only while the web view is still attached to a parent.
        if (controller.webView.parent != null) {
            controller.layout.removeView(controller.webView)
        }
        controller.webView.destroyWebView()
        controller.job.cancel()
    }
}
