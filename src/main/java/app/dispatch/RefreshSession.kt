package app.dispatch

import app.viewcontroller.BaseViewController
import app.viewcontroller.ReportPowerStateCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RefreshSession(owner: SessionHolder) {
    val session = owner.sessionRef.get()
    if (session != null) {
        val controller = session as BaseViewController
        // Suspends the caller until the power-state report finishes on the main dispatcher.
        withContext(Dispatchers.Main) {
            ReportPowerStateCoroutine(controller)
        }
    }
}
