/*
 * Logs, then ends the container's om session by finishing its ad session and clearing both
 * references, so a second call does nothing.
 */
package app.viewcontroller

import com.hyprmx.android.sdk.utility.HyprMXLog

class EndOmSessionCoroutine(private val controller: HyprMXBaseViewController) {
    suspend operator fun invoke() {
        HyprMXLog.d("endOMSession")
        controller.adContainer?.apply {
            omSession?.adSession?.finish()
            omSession?.adSession = null
            omSession = null
        }
    }
}
