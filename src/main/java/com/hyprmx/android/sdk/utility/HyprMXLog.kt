package com.hyprmx.android.sdk.utility

import android.content.Context
import android.util.Log
import app.media.loadLoggingPrefs

/**
 * The SDK's log. Warnings and errors always print; verbose, debug and info lines print once all
 * logging is enabled, by the app or by the server (setEnableAllLogs).
 */
object HyprMXLog {
    private const val TAG = "HyprMX"

    @JvmStatic
    var isLoggingOverrideFromServerEnabled = false

    private val enabled get() = isLoggingOverrideFromServerEnabled

    /**
     * Loads the stored server toggle.
     */
    suspend fun setup(context: Context) {
        loadLoggingPrefs(context)
    }

    /**
     * Stores the toggle, so it also holds for the next start.
     */
    fun setAllLoggingEnabled(context: Context, enabled: Boolean) {
        isLoggingOverrideFromServerEnabled = enabled
        context.getSharedPreferences("hyprmx_prefs_internal", Context.MODE_PRIVATE).edit()
            .putBoolean("ALL_LOGGING_ENABLED_PREF", enabled).apply()
    }

    @JvmStatic
    fun v(message: String) {
        if (enabled) Log.v(TAG, message)
    }

    @JvmStatic
    fun d(message: String) {
        if (enabled) Log.d(TAG, message)
    }

    @JvmStatic
    fun i(message: String) {
        if (enabled) Log.i(TAG, message)
    }

    @JvmStatic
    fun w(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun e(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun e(message: String, throwable: Throwable?) {
        Log.e(TAG, message, throwable)
    }
}
