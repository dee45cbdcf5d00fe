/*
 * When the holder has a state, applies the title through a title action on the main dispatcher.
 */
package overlay.session

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SetTitleCoroutine(holder: ActionHolder, title: String) {
    holder.stateRef.get()?.let {
        withContext(Dispatchers.Main) {
            TitleAction(it as OverlayPresenter, title)()
        }
    }
}
