/*
 * Reports an exit press to the controller's shared full-screen connector when the coroutine runs.
 */
package app.viewcontroller

import kotlinx.coroutines.CoroutineScope

class ExitPressedCoroutine(
    private val controller: HyprMXBaseViewController
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        controller.fullScreenSharedConnector.onExitPressed()
    }
}
