package com.hyprmx.android.sdk.placement

interface HyprMXLoadAdListener {
    fun onAdLoaded(isAdAvailable: Boolean)
}
