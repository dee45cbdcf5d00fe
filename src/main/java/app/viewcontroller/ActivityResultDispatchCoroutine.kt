package app.viewcontroller

import kotlinx.coroutines.CoroutineScope
import app.presentation.PresentationController

class ActivityResultDispatchCoroutine(
    private val module: ViewControllerScope,
    private val dismiss: Boolean
) : suspend (CoroutineScope) -> Unit {
    /**
     * Throws ClassCastException unless the module's listener is a PresentationController.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        (module.activityResultListener as PresentationController).dismissAd(dismiss)
    }
}
