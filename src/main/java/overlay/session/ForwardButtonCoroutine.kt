/*
 * When the holder has a state, runs a forward-navigation action with the flag on the main
 * dispatcher.
 */
package overlay.session

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ForwardButtonCoroutine(holder: ActionHolder, enabled: Boolean) {
    holder.stateRef.get()?.let {
        withContext(Dispatchers.Main) {
            ForwardNavigationAction(enabled, it as OverlayPresenter)()
        }
    }
}
