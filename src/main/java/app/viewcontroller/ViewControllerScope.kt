package app.viewcontroller

import app.presentation.PresentationController
import app.model.UiComponents
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

/**
 * A class for holding a scope utilized by the view controller.
 * @param scope The coroutine scope to utilize.
 */
class ViewControllerScope(
    val activityResultListener: PresentationController,
    val uiComponents: UiComponents,
    private val scope : CoroutineScope
) : CoroutineScope {
    /**
     * Read from the wrapped scope on every access, so coroutines launched here share its job and
     * are cancelled with it.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}
