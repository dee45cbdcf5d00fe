/*
 * Looks up the weakly held session and, if it has not been collected, runs the dialog coroutine
 * for the JSON configuration on the main dispatcher. The caller stays suspended until that
 * returns, and a cleared reference does nothing.
 */
package app.dispatch

import app.viewcontroller.HyprMXBaseViewController
import app.viewcontroller.ShowDialogCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ShowDialog(owner: SessionHolder, jsonConfiguration: String) {
    val session = owner.sessionRef.get()
    if (session != null) {
        // A session that isn't a BaseViewController throws ClassCastException here.
        val controller = session as HyprMXBaseViewController
        withContext(Dispatchers.Main) {
            ShowDialogCoroutine(controller, jsonConfiguration)(this)
        }
    }
}
