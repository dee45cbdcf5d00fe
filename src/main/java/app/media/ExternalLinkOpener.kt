/*
 * Hands a URL to the system as a view intent and reports whether any app accepted it.
 */
package app.media

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * Opens a URL in whichever app handles it, outside the SDK.
 */
object ExternalLinkOpener {
    fun open(context: Context, url: String): Boolean {
        // NEW_TASK is required when the context is not an activity, such as the application
        // context.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            HyprMXLog.e("No activity found to open $url")
            false
        }
    }
}
