package com.hyprmx.android.sdk.placement

import com.hyprmx.android.sdk.core.HyprMXErrors

interface HyprMXShowListener {
    fun onAdStarted(placement: Placement)
    fun onAdClosed(placement: Placement, finished: Boolean)
    fun onAdDisplayError(placement: Placement, hyprMXError: HyprMXErrors)
    fun onAdImpression(placement: Placement)
}
