/*
 * Checks, in one initialization, that the core reaches native services. These are the logging
 * toggle, internal preferences, a watched shared-preference value, an asynchronous config fetch,
 * image preloading for a loaded ad and client error reports. Settings made before initialize pick
 * which preference keys the core shares and which config value it gets. The assertions read
 * results back from the JS engine, shared preferences, the image cache and the recorded /error
 * request.
 */
package app.services

import android.content.Context
import androidx.preference.PreferenceManager
import app.KtSdkTest
import app.controller.HyprMXDelegate
import app.media.HyprMXErrorType
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreServicesTest : KtSdkTest() {

    @Test
    fun coreUsesTheNativeServices() {
        setting("ktsdk.logAll", "true")
        setting("ktsdk.sharedValues", "app_theme")
        setting("ktsdk.config.reward_multiplier", "3")
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_theme", "dark").commit()
        // The flag is cleared first, so a true value after initialize must come from the logAll
        // setting.
        HyprMXLog.isLoggingOverrideFromServerEnabled = false
        assertTrue(initialize(HyprMXDelegate).isSuccess)
        val controller = HyprMXDelegate.controller!!
        val js = controller.appModule.jsEngine

        // log toggle and local storage
        assertTrue(HyprMXLog.isLoggingOverrideFromServerEnabled)
        val internal = context.getSharedPreferences("hyprmx_prefs_internal", Context.MODE_PRIVATE)
        assertTrue(internal.getBoolean("ALL_LOGGING_ENABLED_PREF", false))
        // Values are stored as strings, and an init count of 1 means these preferences have seen a
        // single start.
        assertEquals("1", internal.getString("hyprmx_init_count", null))
        assertEquals("1000", internal.getString("distributor_id", null))

        // shared-preference value and its watcher
        assertEquals("dark", js.evaluate("HYPRCore.sharedValues.app_theme"))
        // The key changes after initialize, so the new value must reach the core through the
        // watcher, not only at startup.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_theme", "light").commit()
        runUntil { js.evaluate("HYPRCore.sharedValues.app_theme") == "light" }
        assertEquals("light", js.evaluate("HYPRCore.sharedValues.app_theme"))

        // async continuation
        var config: Any? = null
        MainScope().launch { config = controller.fetchConfig("reward_multiplier", "1") }
        runUntil { config != null }
        assertEquals("3", config)

        // image preload of a loaded ad
        var loaded: Boolean? = null
        HyprMXDelegate.getPlacement("rewarded").loadAd { loaded = it }
        runUntil { loaded != null }
        val imageUrl = server.baseUrl() + "/image.png?w=32&h=48"
        // Preloading finishes later than the load callback, so the cache is polled until the URL
        // appears.
        runUntil { controller.appModule.imageCacheManager.checkCache(imageUrl) }
        assertTrue(controller.appModule.imageCacheManager.checkCache(imageUrl))

        // client error report
        controller.appModule.errorCaptureController.reportClientError(HyprMXErrorType.HYPRErrorAdDisplay, "it's broken", 2)
        runUntil { server.last("/error") != null }
        val error = server.last("/error")!!.json()
        assertEquals(listOf("it's broken", "HYPRErrorAdDisplay", 2), listOf(error.getString("message"), error.getString("type"), error.getInt("severity")))
    }
}
