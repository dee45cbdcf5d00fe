/*
 * Reads the holder's current session and, when one is present, runs the activity-launch coroutine
 * for its controller on the main dispatcher; a null session does nothing.
 */
package app.dispatch

import app.viewcontroller.HyprMXBaseViewController
import app.viewcontroller.ActivityLaunchCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CaptureImage(owner: SessionHolder) {
    val session = owner.sessionRef.get()
    if (session != null) {
        val controller = session as HyprMXBaseViewController
        withContext(Dispatchers.Main) {
            ActivityLaunchCoroutine(controller)()
        }
    }
}
