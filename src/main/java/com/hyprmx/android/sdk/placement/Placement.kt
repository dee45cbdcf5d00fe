package com.hyprmx.android.sdk.placement

interface Placement {
    val name: String
    var type: PlacementType
    fun isAdAvailable(): Boolean
    fun loadAd(listener: (Boolean) -> Unit)
    fun loadAd(bidResponse: String, listener: (Boolean) -> Unit)
    fun loadAd(listener: HyprMXLoadAdListener)
    fun loadAd(bidResponse: String, listener: HyprMXLoadAdListener)
    suspend fun loadAd(bidResponse: String): Boolean
    suspend fun loadAd(): Boolean
    fun setPlacementExpiryListener(listener: HyprMXPlacementExpiryListener)
    fun showAd(listener: HyprMXShowListener)
}
