/*
 * Keeps a cached power-save flag that is read from PowerManager at construction and refreshed on
 * each power-save-change broadcast; construction registers the receiver itself.
 * sendPowerStateEvent reads only that cached flag, so a page sees the state from the last
 * broadcast handled while enabled was true.
 */
package app.power

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager
import app.media.dispatchEventJob
import app.webview.WebViewHost
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope

/**
 * Follows the device's power save mode while enabled; ads' pages hear of it through
 * [sendPowerStateEvent].
 */
class PowerSaveModeListener(
    val context: Context,
    private val powerManager: PowerManager,
    scope: CoroutineScope
) : BroadcastReceiver(), CoroutineScope by scope {
    /**
     * While false, broadcasts are ignored and isLowPowerEnabled keeps its last value.
     */
    var enabled = true

    var isLowPowerEnabled: Boolean = powerManager.isPowerSaveMode
        private set

    init {
        context.registerReceiver(this, IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (!enabled) return
        // The intent's contents are ignored; the state is read from PowerManager again.
        isLowPowerEnabled = powerManager.isPowerSaveMode
        HyprMXLog.d("Power save mode is now $isLowPowerEnabled")
    }

    /**
     * Tells the page in [webViewHost] the current power state.
     */
    suspend fun sendPowerStateEvent(webViewHost: WebViewHost) {
        dispatchEventJob(webViewHost, "hyprDevicePowerState", if (isLowPowerEnabled) "low_power_mode_on" else "low_power_mode_off")
    }
}

/**
 * Building the listener registers it as a receiver, so each call adds another registration.
 */
fun createPowerSaveModeListener(context: Context, powerManager: PowerManager, scope: CoroutineScope) =
    PowerSaveModeListener(context, powerManager, scope)
