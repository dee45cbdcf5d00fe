package app.dispatch

import app.viewcontroller.HyprMXBaseViewController
import app.viewcontroller.OpenWebPageCoroutine
import app.viewcontroller.WebTrafficController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LoadPage(owner: SessionHolder, text: String, value: Int) {
    val session = owner.sessionRef.get()
    if (session != null) {
        // Throws ClassCastException unless the held session is a BaseViewController; null skips
        // everything.
        val controller = session as HyprMXBaseViewController
        withContext(Dispatchers.Main) {
            OpenWebPageCoroutine(value, controller as WebTrafficController, controller.baseAd.userAgent, text)(this)
        }
    }
}
