package com.hyprmx.android.sdk.placement

interface HyprMXRewardedShowListener : HyprMXShowListener {
    fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int)
}
