/*
 * Back-press handler for the offer viewer that releases the controller's shared full-screen
 * connector.
 */
package app.viewcontroller

import androidx.activity.OnBackPressedCallback

import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity

internal class BackPressCallback(private val activity: HyprMXOfferViewerActivity) : (OnBackPressedCallback) -> Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        // Nothing happens when the activity has no controller, or the ad is not closable.
        activity.controller?.takeIf { it.closable }?.fullScreenSharedConnector?.release()
    }
}
