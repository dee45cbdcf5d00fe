package app.presentation

import app.controller.SdkController

internal class AdStartedCoroutine (
    private val presenter: PresentationController,
    private val placementName: String
) {
    fun execute() {
        // The cast throws if the delegator has another runtime type.
        val placement = (presenter.presentationDelegator as SdkController).getPlacement(placementName)
        placement.showListener?.onAdStarted(placement)
    }
}
