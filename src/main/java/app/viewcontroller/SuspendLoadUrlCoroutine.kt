package app.viewcontroller

import kotlinx.coroutines.CoroutineScope

class SuspendLoadUrlCoroutine(
    private val presenter: HyprMXBaseViewController,
    private val url: String
) : suspend (CoroutineScope) -> Unit {
    /**
     * Completes only once the overlay's dispatchCalendarRequest returns for this url.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        presenter.hyprMXOverlay.dispatchCalendarRequest(url)
    }
}
