/*
 * Suspending action that tells the overlay the browser was closed.
 */
package app.viewcontroller

internal class BrowserClosedCoroutine(private val controller: HyprMXBaseViewController) {
    suspend operator fun invoke() {
        controller.hyprMXOverlay.hyprMXBrowserClosed()
    }
}
