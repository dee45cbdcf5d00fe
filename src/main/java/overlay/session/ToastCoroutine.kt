/*
 * When the holder has a state, passes the value to a toast action on the main dispatcher.
 */
package overlay.session

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ToastCoroutine(holder: ActionHolder, messageId: Int) {
    holder.stateRef.get()?.let {
        withContext(Dispatchers.Main) {
            ToastAction(it as OverlayPresenter, messageId)()
        }
    }
}
