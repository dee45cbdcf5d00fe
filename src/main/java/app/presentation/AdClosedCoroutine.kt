/*
 * Looks up the named placement through the presenter's delegator, tells its show listener the ad
 * closed, then drops that listener.
 */
package app.presentation

import app.controller.SdkController

internal class AdClosedCoroutine(
    private val presenter: PresentationController,
    private val placementName: String
) {
    fun execute() {
        val placement = (presenter.presentationDelegator as SdkController).getPlacement(placementName)
        placement.showListener?.onAdClosed(placement, true)
        placement.showListener = null
    }
}
