package app.presentation

import app.controller.SdkController
import app.placement.PlacementImpl

internal class AdClosedCoroutine(
    private val presenter: PresentationController,
    private val placementId: String
) {
    fun execute() {
        val placement = (presenter.presentationDelegator as SdkController).getPlacement(placementId) as PlacementImpl
        placement.showListener?.onAdClosed(placement, true)
        // Cleared after the close so later events for this placement reach no listener.
        placement.showListener = null
    }
}
