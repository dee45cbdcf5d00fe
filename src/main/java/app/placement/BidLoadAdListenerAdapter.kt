package app.placement

import com.hyprmx.android.sdk.placement.HyprMXLoadAdListener

/**
 * Hands the result of a load with a bid response to a lambda.
 */
class BidLoadAdListenerAdapter(private val onResult: (Boolean) -> Unit) : HyprMXLoadAdListener {
    override fun onAdLoaded(isAdAvailable: Boolean) = onResult(isAdAvailable)
}
