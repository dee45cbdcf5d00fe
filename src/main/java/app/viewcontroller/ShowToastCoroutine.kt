package app.viewcontroller

import kotlinx.coroutines.CoroutineScope

/**
 * Displays a toast to the user.
 * @param messageResId The message handed to the overlay's toast.
 */
class ShowToastCoroutine(
    private val presenter: HyprMXBaseViewController,
    private val messageResId: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The resource id reaches the overlay unchanged; no lookup or check happens here.
        presenter.hyprMXOverlay.showToast(messageResId)
    }
}
