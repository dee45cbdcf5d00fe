package app.presentation

import app.placement.PlacementImpl

/**
 * Shows a placement's ad.
 */
interface PresentationDelegate {
    fun showAd(placement: PlacementImpl)
}
