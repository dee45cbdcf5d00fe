/*
 * Writes a debug log line recording that a web view load started, with the given message.
 */
package overlay.session

import com.hyprmx.android.sdk.utility.HyprMXLog

class LogLoadStartedAction(private val message: String) {
    suspend operator fun invoke() {
        HyprMXLog.d("webViewLoadStarted $message")
    }
}
