package app.media

import com.hyprmx.android.sdk.annotation.RetainMethodSignature

/**
 * The JS core's timers ("HYPRNativeTimer"): a timer runs its callback script once its delay (ms) is over.
 */
interface TimerBridgeHandler {
    @RetainMethodSignature
    fun startNativeTimer(id: String, delay: Long, callback: String)

    @RetainMethodSignature
    fun stopTimer(id: String)

    @RetainMethodSignature
    fun updateTimer(id: String, delay: Long)
}
