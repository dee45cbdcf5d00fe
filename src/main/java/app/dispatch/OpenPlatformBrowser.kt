/*
 * Hands url to the platform-browser coroutine on the main dispatcher when the holder has a
 * session; otherwise nothing happens.
 */
package app.dispatch

import app.viewcontroller.HyprMXBaseViewController
import app.viewcontroller.OpenPlatformBrowserCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun OpenPlatformBrowser(owner: SessionHolder, url: String) {
    val session = owner.sessionRef.get()
    if (session != null) {
        // A session of another type makes this cast throw ClassCastException instead of being
        // skipped.
        val controller = session as HyprMXBaseViewController
        withContext(Dispatchers.Main) {
            OpenPlatformBrowserCoroutine(controller, url)(this)
        }
    }
}
