package app.audio

import com.hyprmx.android.sdk.annotation.RetainMethodSignature

/**
 * What the JS core calls ("HYPRAudioEventPublisher") when an ad starts or stops playing sound; the
 * app hears of it through its HyprMXAudioAdListener.
 */
interface AudioEventPublisher {
    @RetainMethodSignature
    fun audioStarted()

    @RetainMethodSignature
    fun audioEnded()
}
