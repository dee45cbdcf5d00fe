/*
 * Gets the presenter from the holder and runs ShareSheetAction on the main dispatcher. A null
 * reference skips both the share sheet and clearing actionPending.
 */
package overlay.session

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DispatchShareSheetAction(private val holder: ActionHolder, private val shareUrl: String) {
    suspend operator fun invoke() {
        val controller = (holder.stateRef.get() ?: return) as OverlayPresenter
        withContext(Dispatchers.Main) {
            ShareSheetAction(controller, shareUrl)()
        }
    }
}
