/*
 * Suspending task that asks the presenter's overlay to show the HyprMX browser for the given url.
 */
package app.viewcontroller

import kotlinx.coroutines.CoroutineScope

class OpenHyprMXBrowserCoroutine(
    private val presenter: HyprMXBaseViewController,
    private val url: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        presenter.hyprMXOverlay.showHyprMXBrowser(url)
    }
}
