/*
 * Reports the media volume to the JS engine as a fraction of its maximum, and pushes a fresh
 * reading on each settings change it observes.
 */
package app.audio

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import app.javascript.JsEngine
import com.hyprmx.android.sdk.annotation.RetainMethodSignature

/**
 * The media volume, as a share of its maximum: the JS core reads it ("HYPRAudioManager") and hears of
 * its changes.
 */
class AudioManager(
    private val context: Context,
    private val audioEventPublisherShared: AudioEventPublisherShared,
    jsEngine: JsEngine
) : ContentObserver(Handler(Looper.getMainLooper())) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager

    init {
        jsEngine.addJavascriptInterface("HYPRAudioManager", this)
        // Watches all of Settings.System and its descendants, so any change there, not only
        // volume, calls onChange on the main looper.
        context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, this)
    }

    @RetainMethodSignature
    fun getVolume(): Float {
        val max = audioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC)
        // A zero maximum yields 0 rather than dividing by zero; otherwise, say, 7 of 15 gives
        // about 0.467.
        return if (max == 0) 0f else audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC).toFloat() / max
    }

    override fun onChange(selfChange: Boolean) {
        audioEventPublisherShared.volumeChanged(getVolume())
    }
}
