/*
 * Suspending task that logs the enabled flag and passes it to the presenter's footer, switching
 * forward navigation on or off.
 */
package app.viewcontroller

import kotlinx.coroutines.CoroutineScope
import com.hyprmx.android.sdk.utility.HyprMXLog

class ForwardNavigationCoroutine(
    private val presenter: WebTrafficController,
    private val enabled: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        HyprMXLog.d("Updating forward navigation to ($enabled)")
        presenter.footerPresenter.enableForwardNavigation(enabled)
    }
}
