/*
 * Shows an OK dialog with the message through the controller's okDialogCoroutine on the main
 * dispatcher; a null session skips it.
 */
package app.dispatch

import app.viewcontroller.HyprMXBaseViewController
import app.viewcontroller.okDialogCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ShowErrorDialog(owner: SessionHolder, message: String) {
    val session = owner.sessionRef.get()
    if (session != null) {
        val controller = session as HyprMXBaseViewController
        withContext(Dispatchers.Main) {
            controller.okDialogCoroutine(message)
        }
    }
}
