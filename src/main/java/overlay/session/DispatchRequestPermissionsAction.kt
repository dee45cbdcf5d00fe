/*
 * Gets the presenter from the holder and runs RequestPermissionsAction on the main dispatcher with
 * the same JSON list and request code. A null reference means no permission request is made.
 */
package overlay.session

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DispatchRequestPermissionsAction(
    private val holder: ActionHolder,
    private val permissionsJson: String,
    private val requestCode: Int
) {
    suspend operator fun invoke() {
        val controller = (holder.stateRef.get() ?: return) as OverlayPresenter
        withContext(Dispatchers.Main) {
            RequestPermissionsAction(controller, permissionsJson, requestCode)()
        }
    }
}
