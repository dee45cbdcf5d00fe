package app.viewcontroller

import android.content.pm.ActivityInfo
import app.media.getCurrentOrientation
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity

/** Enforces current screen orientation, depending on locked state and requested orientation.
 *
 * @param orientation String specifying the required orientation.
 * @param controller Base view controller to access the required objects and current activity.
 * @param isLocked True if the orientation is currently locked.
 **/
internal suspend fun setOrientationCoroutine(orientation: String, controller: HyprMXBaseViewController, isLocked: Boolean) {
    // Branch order matters. "portrait" and "landscape" apply even when locked. When unlocked, any
    // other value keeps the current orientation, including "none". "none" selects the sensor only
    // when locked, and other strings while locked change nothing. The listener must be a
    // HyprMXOfferViewerActivity, or the cast throws.
    when {
        orientation == "portrait" -> (controller.listener as HyprMXOfferViewerActivity).requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        orientation == "landscape" -> (controller.listener as HyprMXOfferViewerActivity).requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        !isLocked -> (controller.listener as HyprMXOfferViewerActivity).requestedOrientation =
            getCurrentOrientation(controller.activity)
        orientation == "none" -> (controller.listener as HyprMXOfferViewerActivity).requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }
}
