/*
 * Suspending task that decrements the presenter's countdownSeconds once per second while the scope
 * is active, refreshing the countdown text each tick and notifying the shared connector at zero.
 */
package app.viewcontroller

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import com.hyprmx.android.sdk.utility.HyprMXLog

class CountdownTimerCoroutine(
    private val presenter: WebTrafficController
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (presenter.countdownSeconds > 0) {
            // one tick per second until the countdown reaches zero
            delay(1000)

            while (scope.isActive) {
                // From 3, ticks show 2 and 1, then the third reaches 0, fires onCountdownFinished
                // and returns; a start of 0 or less never ticks.
                if (--presenter.countdownSeconds <= 0) {
                    HyprMXLog.d("CountDownTimer fired!")
                    presenter.fullScreenSharedConnector.onCountdownFinished()
                } else {
                    HyprMXLog.d("updateTimerView")
                    presenter.updateCountdownText()
                }

                if (presenter.countdownSeconds <= 0) {
                    return
                }
                delay(1000)
            }
        }
    }
}
