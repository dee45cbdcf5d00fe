/*
 * Opens url in the in-app browser coroutine on the main dispatcher when the holder has a session;
 * otherwise no call is made.
 */
package app.dispatch

import app.viewcontroller.HyprMXBaseViewController
import app.viewcontroller.OpenHyprMXBrowserCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun OpenHyprMXBrowser(owner: SessionHolder, url: String) {
    val session = owner.sessionRef.get()
    if (session != null) {
        val controller = session as HyprMXBaseViewController
        withContext(Dispatchers.Main) {
            // The main-dispatcher scope is passed in as this.
            OpenHyprMXBrowserCoroutine(controller, url)(this)
        }
    }
}
