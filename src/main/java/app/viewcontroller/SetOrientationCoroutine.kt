package app.viewcontroller

import android.content.pm.ActivityInfo
import app.media.getCurrentOrientation
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity

/** Enforces current screen orientation, depending on whether it may change and the requested orientation.
 *
 * @param orientation String specifying the required orientation.
 * @param controller Base view controller to access the required objects and current activity.
 * @param allowOrientationChange False if the orientation is locked to the current one.
 **/
internal suspend fun setOrientationCoroutine(orientation: String, controller: HyprMXBaseViewController, allowOrientationChange: Boolean) {
    // Branch order matters. "portrait" and "landscape" apply even when locked. When locked, any
    // other value keeps the current orientation, including "none". "none" selects the sensor only
    // when changes are allowed, and other strings then change nothing. The listener must be a
    // HyprMXOfferViewerActivity, or the cast throws.
    when {
        orientation == "portrait" -> (controller.listener as HyprMXOfferViewerActivity).requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        orientation == "landscape" -> (controller.listener as HyprMXOfferViewerActivity).requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        !allowOrientationChange -> (controller.listener as HyprMXOfferViewerActivity).requestedOrientation =
            getCurrentOrientation(controller.activity)
        orientation == "none" -> (controller.listener as HyprMXOfferViewerActivity).requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }
}
