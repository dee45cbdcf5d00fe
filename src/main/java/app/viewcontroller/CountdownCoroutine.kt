/*
 * Restarts the countdown timer from the seconds still stored on the controller.
 */
package app.viewcontroller

import com.hyprmx.android.sdk.utility.HyprMXLog

internal suspend fun WebTrafficController.countdownCoroutine() {
    HyprMXLog.d("Resuming Countdown Timer ($countdownSeconds)")
    startCountDownTimer(countdownSeconds)
}
