/*
 * Gets the presenter from the holder and runs DisplayErrorAction on the main dispatcher, where the
 * activity is finished and the web view destroyed. A null reference means no teardown.
 */
package overlay.session

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DispatchDisplayErrorAction(private val holder: ActionHolder, private val message: String) {
    suspend operator fun invoke() {
        val controller = (holder.stateRef.get() ?: return) as OverlayPresenter
        withContext(Dispatchers.Main) {
            DisplayErrorAction(controller, message)()
        }
    }
}
