/*
 * When the holder has a state, runs a back-navigation action with the flag on the main dispatcher.
 */
package overlay.session

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ToggleFlagCoroutine(holder: ActionHolder, flag: Boolean) {
    (holder.stateRef.get() as InitState?)?.let {
        withContext(Dispatchers.Main) {
            BackNavigationAction(flag, it as OverlayPresenter)()
        }
    }
}
