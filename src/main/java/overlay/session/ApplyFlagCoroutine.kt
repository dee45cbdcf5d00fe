/*
 * When the holder has a state, runs a forward-navigation action with the flag on the main
 * dispatcher.
 */
package overlay.session

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ApplyFlagCoroutine(holder: ActionHolder, flag: Boolean) {
    (holder.stateRef.get() as InitState?)?.let {
        withContext(Dispatchers.Main) {
            ForwardNavigationAction(flag, it as OverlayPresenter)()
        }
    }
}
