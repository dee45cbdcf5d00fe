package app.presentation

import app.controller.SdkController
import app.placement.PlacementImpl

internal class AdStartedCoroutine (
    private val presenter: PresentationController,
    private val placementId: String
) {
    fun execute() {
        // The casts throw if the delegator or placement has another runtime type.
        val placement = (presenter.presentationDelegator as SdkController).getPlacement(placementId) as PlacementImpl
        placement.showListener?.onAdStarted(placement)
    }
}
