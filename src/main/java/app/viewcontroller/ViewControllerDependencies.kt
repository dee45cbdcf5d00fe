package app.viewcontroller

import app.presentation.ActivityResultListener
import app.presentation.PresentationController
import app.ads.UiComponents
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
    /**
     * Stored as the wider ActivityResultListener type; callers needing PresentationController
     * members must cast back.
     */
    val activityResultListener: ActivityResultListener = activityResultListener
}
