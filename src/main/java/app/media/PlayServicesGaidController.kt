/*
 * Reads the advertising id and the limit-ad-tracking flag from Play services and turns every
 * exception into GaidFailure.
 */
package app.media

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * Fetches the advertising id from Play services.
 */
object PlayServicesGaidController : GaidController {
    /**
     * This call blocks, and on the main thread it throws, which also ends in GaidFailure.
     */
    override fun fetch(context: Context): GaidResult = try {
        val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
        GaidSuccess(info.id, info.isLimitAdTrackingEnabled)
    } catch (e: Exception) {
        HyprMXLog.d("Advertising id unavailable: ${e.message}")
        GaidFailure
    }
}
