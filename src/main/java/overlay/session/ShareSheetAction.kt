/*
 * Opens a share sheet for the URL on the current activity, then clears actionPending even when no
 * activity exists.
 */
package overlay.session

class ShareSheetAction(private val controller: OverlayPresenter, private val shareUrl: String) {
    suspend operator fun invoke() {
        controller.activity?.openShareSheet(shareUrl)
        controller.actionPending = false
    }
}
