/*
 * Asks the JavaScript presentation controller to show a fullscreen ad for one placement by
 * evaluating a script call.
 */
package app.controller

import app.placement.PlacementImpl
import app.presentation.PresentationController

internal class ShowFullscreenAdJob(
    private val controller: SdkController,
    private val request: PlacementImpl
) {
    fun run() {
        // The placement name is placed between single quotes in the script, so a placement named
        // rewarded produces showFullscreenAd('rewarded');.
        val presentationController = controller.presentationDelegate as PresentationController
        presentationController.jsEngine.evaluate("HYPRPresentationController.showFullscreenAd('${request.name}');")
    }
}
