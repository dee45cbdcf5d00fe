package app.viewcontroller

import kotlinx.coroutines.CoroutineScope

class StorePictureCoroutine(
    private val presenter: HyprMXBaseViewController,
    private val url: String
) : suspend (CoroutineScope) -> Unit {
    /**
     * Completes only once the overlay's saveImage returns for this url.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        presenter.hyprMXOverlay.saveImage(url)
    }
}
