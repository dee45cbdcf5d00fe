/*
 * Acts as a delegate that shows nothing and answers every load and availability query with false.
 */
package app.placement

class NoOpPlacementDelegate : PlacementDelegate {
    override fun showPlacement(placementName: String) = Unit

    override suspend fun loadAd(placementName: String): Boolean = false

    override suspend fun loadAdWithBid(placementName: String, bidResponse: String): Boolean = false

    override fun isAdAvailable(placementName: String): Boolean = false
}
