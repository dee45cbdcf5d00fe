/*
 * Opens url as page pageIndex for the session's controller on the main dispatcher, sending the
 * ad's user agent; a null session skips it.
 */
package app.dispatch

import app.viewcontroller.HyprMXBaseViewController
import app.viewcontroller.OpenWebPageCoroutine
import app.viewcontroller.WebTrafficController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LoadPage(owner: SessionHolder, url: String, pageIndex: Int) {
    val session = owner.sessionRef.get()
    if (session != null) {
        val controller = session as HyprMXBaseViewController
        withContext(Dispatchers.Main) {
            // The session must be both the base controller and a WebTrafficController, or these
            // casts throw ClassCastException.
            OpenWebPageCoroutine(pageIndex, controller as WebTrafficController, controller.baseAd.userAgent, url)(this)
        }
    }
}
