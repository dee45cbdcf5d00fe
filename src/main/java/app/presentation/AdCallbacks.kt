package app.presentation

import com.hyprmx.android.sdk.annotation.RetainMethodSignature

/**
 * What the JS core calls on "HYPRPresentationListener" as a shown ad goes on.
 */
interface AdCallbacks {
    @RetainMethodSignature
    fun adCanceled(placementName: String)

    @RetainMethodSignature
    fun adFinished(placementName: String)

    @RetainMethodSignature
    fun adRewarded(placementName: String, rewardText: String, amount: Int)

    @RetainMethodSignature
    fun adStarted(placementName: String)
}
