/*
 * Shows the toast that messageId selects, for the session's controller, on the main dispatcher; a
 * null session shows nothing.
 */
package app.dispatch

import app.viewcontroller.HyprMXBaseViewController
import app.viewcontroller.ShowToastCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ShowToast(owner: SessionHolder, messageId: Int) {
    val session = owner.sessionRef.get()
    if (session != null) {
        val controller = session as HyprMXBaseViewController
        withContext(Dispatchers.Main) {
            ShowToastCoroutine(controller, messageId)(this)
        }
    }
}
