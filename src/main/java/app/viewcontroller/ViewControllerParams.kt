package app.viewcontroller

import app.presentation.PresentationController
import app.media.ImageCacheManager
import app.model.UiComponents
import kotlinx.coroutines.CoroutineScope

/**
 * Holds what the required information view needs, together with its [scope].
 * @param scope The parent scope of all coroutines.
 */
class ViewControllerParams(
    activityResultListener: PresentationController,
    val imageCacheManager: ImageCacheManager,
    val uiComponents: UiComponents,
    val requiredInformation: List<*>,
    val scope: CoroutineScope
) {
    val activityResultListener: PresentationController = activityResultListener
}
