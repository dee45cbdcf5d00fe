/*
 * Passes a reward name and amount to the named placement's show listener.
 */
package app.presentation

import app.controller.SdkController
import com.hyprmx.android.sdk.placement.HyprMXRewardedShowListener

internal class AdRewardCoroutine (
    private val presenter: PresentationController,
    private val placementName: String,
    private val rewardName: String,
    private val rewardAmount: Int
) {
    fun execute() {
        // A null listener, or one that does not implement the rewarded listener interface, is
        // skipped silently by the safe cast.
        val placement = (presenter.presentationDelegator as SdkController).getPlacement(placementName)
        (placement.showListener as? HyprMXRewardedShowListener)?.onAdRewarded(placement, rewardName, rewardAmount)
    }
}
