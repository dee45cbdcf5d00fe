/*
 * Applies the orientation string and the allow-change flag to the session's controller on the main
 * dispatcher; a null session returns with no effect.
 */
package app.dispatch

import app.viewcontroller.HyprMXBaseViewController
import app.viewcontroller.setOrientationCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SetOrientation(owner: SessionHolder, allowOrientationChange: Boolean, orientation: String) {
    val session = owner.sessionRef.get()
    if (session != null) {
        val controller = session as HyprMXBaseViewController
        withContext(Dispatchers.Main) {
            // The orientation string comes first and the allow flag last, the reverse of this
            // function's own parameter order.
            setOrientationCoroutine(orientation, controller, allowOrientationChange)
        }
    }
}
