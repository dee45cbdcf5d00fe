package com.hyprmx.android.sdk.placement

interface HyprMXPlacementExpiryListener {
    fun onAdExpired(placement: Placement)
}
