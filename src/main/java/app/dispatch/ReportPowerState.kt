/*
 * Runs the power-state report coroutine for the session's controller on the main dispatcher;
 * without a session nothing is reported.
 */
package app.dispatch

import app.viewcontroller.HyprMXBaseViewController
import app.viewcontroller.reportPowerStateCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ReportPowerState(owner: SessionHolder) {
    val session = owner.sessionRef.get()
    if (session != null) {
        val controller = session as HyprMXBaseViewController
        withContext(Dispatchers.Main) {
            reportPowerStateCoroutine(controller)
        }
    }
}
