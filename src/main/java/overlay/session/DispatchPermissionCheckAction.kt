/*
 * Gets the presenter from the holder and runs PermissionCheckAction on the main dispatcher,
 * passing url as the permission to check. A null reference skips the check.
 */
package overlay.session

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DispatchPermissionCheckAction(private val holder: ActionHolder, private val url: String) {
    suspend operator fun invoke() {
        val controller = (holder.stateRef.get() ?: return) as OverlayPresenter
        withContext(Dispatchers.Main) {
            PermissionCheckAction(controller, url)()
        }
    }
}
