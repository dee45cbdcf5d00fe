/*
 * Suspending action that opens the overlay's share sheet with the given text.
 */
package app.viewcontroller

internal class ShareSheetCoroutine(private val controller: HyprMXBaseViewController, private val shareText: String) {
    suspend operator fun invoke() {
        controller.hyprMXOverlay.openShareSheet(shareText)
    }
}
