package app.placement

import com.hyprmx.android.sdk.placement.HyprMXLoadAdListener

/**
 * Hands a load result to a lambda.
 */
class LoadAdListenerAdapter(private val onResult: (Boolean) -> Unit) : HyprMXLoadAdListener {
    override fun onAdLoaded(isAdAvailable: Boolean) = onResult(isAdAvailable)
}
