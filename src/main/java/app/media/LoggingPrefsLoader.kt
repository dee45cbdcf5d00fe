/*
 * Reads a private shared-preference flag, defaulting to false, and sets the logger's
 * server-override switch from it.
 */
package app.media

import android.content.Context
import com.hyprmx.android.sdk.utility.HyprMXLog

suspend fun loadLoggingPrefs(context: Context) {
    val prefs = context.getSharedPreferences("hyprmx_prefs_internal", Context.MODE_PRIVATE)
    HyprMXLog.isLoggingOverrideFromServerEnabled = prefs.getBoolean("ALL_LOGGING_ENABLED_PREF", false)
}
