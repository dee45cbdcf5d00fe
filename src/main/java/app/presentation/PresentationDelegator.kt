package app.presentation

/**
 * Passes what the JS core says about a shown ad to the app's show listener and to the screens.
 */
interface PresentationDelegator {
    suspend fun adDismissed(placementName: String)

    suspend fun adDisplayError(errorMessage: String, placementName: String)

    suspend fun adFinished(placementName: String)

    suspend fun adRewarded(placementName: String, rewardName: String, rewardAmount: Int)

    suspend fun adStarted(placementName: String)

    suspend fun showNoAd(uiComponents: String)

    suspend fun showRequiredInfo(requiredInfo: String, uiComponents: String)
}
