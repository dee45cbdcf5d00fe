/*
 * Reports the named placement's ad as closed with a false flag, then nulls all three shared view
 * controller slots; unlike the closed path, the show listener is kept.
 */
package app.presentation

import app.controller.SdkController
import app.viewcontroller.ViewControllerState

internal class AdDismissCoroutine (
    private val presenter: PresentationController,
    private val placementName: String
) {
    fun execute() {
        val placement = (presenter.presentationDelegator as SdkController).getPlacement(placementName)
        placement.showListener?.onAdClosed(placement, false)
        ViewControllerState.controller = null
        ViewControllerState.requiredInfoViewController = null
        ViewControllerState.noOffersViewController = null
    }
}
