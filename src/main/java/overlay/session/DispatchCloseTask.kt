/*
 * Gets the presenter from the holder's state reference and runs CloseTask on the main
 * dispatcher. Returns without doing anything when the reference yields null.
 */
package overlay.session

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DispatchCloseTask(private val holder: ActionHolder) {
    suspend operator fun invoke() {
        val controller = (holder.stateRef.get() ?: return) as OverlayPresenter
        withContext(Dispatchers.Main) {
            CloseTask(controller).execute()
        }
    }
}
