package app.placement

import com.hyprmx.android.sdk.annotation.RetainMethodSignature

/**
 * What the JS core calls on "HYPRPlacementListener" about a placement's ad.
 */
interface AdEventListener {
    @RetainMethodSignature
    fun adImpression(placementName: String)

    @RetainMethodSignature
    fun onAdCleared(placementName: String)

    @RetainMethodSignature
    fun onAdExpired(placementName: String)
}
