package app.placement

/**
 * Loads and shows placements for PlacementImpl: the running SdkController, or a no-op for unknown
 * names.
 */
interface PlacementDelegate {
    fun showPlacement(placementName: String)

    suspend fun loadAd(placementName: String): Boolean

    suspend fun loadAdWithBid(placementName: String, bidResponse: String): Boolean

    fun isAdAvailable(placementName: String): Boolean
}
