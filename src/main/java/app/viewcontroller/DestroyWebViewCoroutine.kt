/*
 * Destroys the controller's web view after a one-second delay, switching to the main dispatcher
 * for the destroy call.
 */
package app.viewcontroller

import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun destroyWebViewCoroutine(presenter: WebTrafficController) {
    HyprMXLog.d("Delaying destroying webview for 1s")
    delay(1000)
    withContext(Dispatchers.Main) {
        presenter.webView.destroyWebView()
    }
}
