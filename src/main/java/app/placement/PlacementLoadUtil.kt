/*
 * Adapts plain Boolean callbacks to the listener-based loadAd overloads of any Placement by
 * wrapping them in adapter objects. The callback-named functions just forward to the two listener
 * versions.
 */
package app.placement

import com.hyprmx.android.sdk.placement.Placement

object PlacementLoadUtil {
    fun loadAdWithListener(placement: Placement, onResult: (Boolean) -> Unit) {
        placement.loadAd(LoadAdListenerAdapter(onResult))
    }

    fun loadAdWithBidResponse(placement: Placement, bidResponse: String, onResult: (Boolean) -> Unit) {
        placement.loadAd(bidResponse, BidLoadAdListenerAdapter(onResult))
    }

    fun loadAdWithCallback(placement: Placement, callback: (Boolean) -> Unit) {
        loadAdWithListener(placement, callback)
    }

    fun loadAdWithBidCallback(placement: Placement, bidResponse: String, callback: (Boolean) -> Unit) {
        loadAdWithBidResponse(placement, bidResponse, callback)
    }
}
