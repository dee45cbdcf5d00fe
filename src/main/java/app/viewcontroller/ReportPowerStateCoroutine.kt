package app.viewcontroller

import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.launch

/**
 * The event is sent in the power save mode listener's own scope.
 */
internal suspend fun reportPowerStateCoroutine(controller: HyprMXBaseViewController) {
    HyprMXLog.d("Reporting power state to webview")
    val powerSaveMode = controller.powerSaveMode
    val webView = controller.webView
    powerSaveMode.launch {
        powerSaveMode.sendPowerStateEvent(webView)
    }
}
