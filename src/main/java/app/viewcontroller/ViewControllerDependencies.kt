package app.viewcontroller

import app.presentation.PresentationController
import app.model.UiComponents
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the listener and UI components of a view controller together with its [scope].
 * @param scope The parent scope of all coroutines.
 */
class ViewControllerDependencies(
    activityResultListener: PresentationController,
    val uiComponents: UiComponents,
    val scope: CoroutineScope
) {
    val activityResultListener: PresentationController = activityResultListener
}
