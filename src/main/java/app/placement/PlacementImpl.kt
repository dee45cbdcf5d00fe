/*
 * Implements the SDK's Placement by forwarding loads, shows and availability checks to a swappable
 * delegate, keyed by the placement name. The listener-based loads run the delegate's suspend calls
 * in coroutines launched on the injected scope. The lambda overloads go through PlacementLoadUtil
 * back into the listener overloads, and the suspend overloads wrap those lambdas. Show and expiry
 * listeners are stored here so PlacementManager can invoke them when the script side reports
 * events.
 */
package app.placement

import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.HyprMXLoadAdListener
import com.hyprmx.android.sdk.placement.HyprMXPlacementExpiryListener
import com.hyprmx.android.sdk.placement.HyprMXShowListener
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.PlacementType
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PlacementImpl(
    placementDelegate: PlacementDelegate,
    override var type: PlacementType,
    override val name: String,
    private val scope: CoroutineScope
) : Placement, CoroutineScope by scope {

    /**
     * Mutable so PlacementManager can point an existing placement at a new delegate without
     * replacing the object or its listeners.
     */
    var delegate: PlacementDelegate = placementDelegate

    var expiryListener: HyprMXPlacementExpiryListener? = null

    var showListener: HyprMXShowListener? = null

    override fun isAdAvailable() = delegate.isAdAvailable(name)

    override fun loadAd(listener: (Boolean) -> Unit) {
        PlacementLoadUtil.loadAdWithListener(this, listener)
    }

    override fun loadAd(bidResponse: String, listener: (Boolean) -> Unit) {
        PlacementLoadUtil.loadAdWithBidResponse(this, bidResponse, listener)
    }

    override fun loadAd(listener: HyprMXLoadAdListener) {
        val callback = { success: Boolean -> listener.onAdLoaded(success) }
        // An invalid placement never reaches the delegate and reports false synchronously on the
        // caller's thread.
        if (type == PlacementType.INVALID) {
            HyprMXLog.e("loadAd was called on an invalid placement!")
            callback(false)
        } else {
            launch {
                callback(delegate.loadAd(name))
            }
        }
    }

    override fun loadAd(bidResponse: String, listener: HyprMXLoadAdListener) {
        val callback = { success: Boolean -> listener.onAdLoaded(success) }
        launch {
            callback(delegate.loadAdWithBid(name, bidResponse))
        }
    }

    override suspend fun loadAd(bidResponse: String): Boolean {
        // Resumes once the lambda receives the result; a continuation may be resumed only once, so
        // a second callback would throw.
        return suspendCoroutine { continuation ->
            loadAd(bidResponse) { success -> continuation.resume(success) }
        }
    }

    override suspend fun loadAd(): Boolean {
        return suspendCoroutine {
            loadAd { success -> it.resume(success) }
        }
    }

    override fun setPlacementExpiryListener(listener: HyprMXPlacementExpiryListener) {
        expiryListener = listener
    }

    override fun showAd(listener: HyprMXShowListener) {
        if (type == PlacementType.INVALID) {
            HyprMXLog.e("showAd called on an invalid placement!")
            // Plays out a complete failed show in order, started, then display error, then closed
            // with false, so listeners still see a full lifecycle.
            listener.onAdStarted(this)
            listener.onAdDisplayError(this, HyprMXErrors.PLACEMENT_DOES_NOT_EXIST)
            listener.onAdClosed(this, false)
        } else {
            // Kept so the manager's impression callback can reach this listener later.
            showListener = listener
            delegate.showPlacement(name)
        }
    }
}
