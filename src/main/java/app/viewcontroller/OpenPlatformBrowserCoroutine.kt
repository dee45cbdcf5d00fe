/*
 * Suspending task that shows the url in the platform browser through the overlay, then notifies
 * the shared connector that it was shown.
 */
package app.viewcontroller

import kotlinx.coroutines.CoroutineScope

class OpenPlatformBrowserCoroutine(
    private val presenter: HyprMXBaseViewController,
    private val url: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        presenter.hyprMXOverlay.showPlatformBrowser(url)
        presenter.fullScreenSharedConnector.onPlatformBrowserShown()
    }
}
