package app.viewcontroller

import app.powersave.DefaultPowerSaveModeListener
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.launch

/**
 * Requires controller.powerSaveMode to be a DefaultPowerSaveModeListener, or the cast throws
 * ClassCastException. The event is sent in that listener's own scope.
 */
internal suspend fun reportPowerStateCoroutine(controller: HyprMXBaseViewController) {
    HyprMXLog.d("Reporting power state to webview")
    val powerSaveMode = controller.powerSaveMode
    val webView = controller.webView
    val powerSaveModeListener = powerSaveMode as DefaultPowerSaveModeListener
    powerSaveModeListener.launch {
        powerSaveModeListener.sendPowerStateEvent(webView)
    }
}
