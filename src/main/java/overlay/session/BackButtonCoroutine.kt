/*
 * When the holder has a state, runs a back-navigation action with the flag on the main dispatcher.
 */
package overlay.session

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun BackButtonCoroutine(holder: ActionHolder, enabled: Boolean) {
    holder.stateRef.get()?.let {
        withContext(Dispatchers.Main) {
            BackNavigationAction(enabled, it as OverlayPresenter)()
        }
    }
}
