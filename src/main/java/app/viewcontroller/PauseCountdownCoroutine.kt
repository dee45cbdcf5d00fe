/*
 * Pauses the web-traffic countdown by cancelling the controller's pending job, if there is one,
 * after logging countdownSeconds.
 */
package app.viewcontroller

import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope

class PauseCountdownCoroutine(
    private val controller: WebTrafficController
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        HyprMXLog.d("Pausing Countdown Timer (" + controller.countdownSeconds + ")")
        // A null pendingJob means nothing is running, so nothing is cancelled.
        controller.pendingJob?.cancel()
    }
}
