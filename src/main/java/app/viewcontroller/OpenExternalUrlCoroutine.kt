/*
 * Suspending action that asks the overlay to open the URL, which may be null, outside the
 * application.
 */
package app.viewcontroller

internal class OpenExternalUrlCoroutine(
    private val controller: HyprMXBaseViewController,
    private val url: String
) {
    suspend operator fun invoke() {
        controller.hyprMXOverlay.openOutsideApplication(url)
    }
}
