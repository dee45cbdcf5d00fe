package local.storage

import android.content.Context
import android.content.SharedPreferences
import com.hyprmx.android.sdk.annotation.RetainMethodSignature
import app.javascript.JsEngine

/**
 * Bridge for JS communication with the app's internal [SharedPreferences].
 *
 * @param appContext the [Context] used to access [SharedPreferences].
 */
internal class LocalStorageBridge(
    appContext: Context,
    jsEngine: JsEngine
) {
    /**
     * Lazy, so the preferences file is opened on the first JS read or write rather than during
     * construction.
     */
    private val preferences: SharedPreferences by lazy {
        appContext.getSharedPreferences(
            "hyprmx_prefs_internal",
            Context.MODE_PRIVATE
        )
    }

    /**
     * Exposes getItem and setItem to JS under NAME.
     */
    init {
        jsEngine.addJavascriptInterface(NAME, this)
    }

    /**
     * Get the item referenced by [key] from the [SharedPreferences]. If the key is [CCPA_AD_ID_OPTED_OUT_KEY],
     * "false" is used as the default value.
     * @param key the key of the item to retrieve
     * @return the value of the stored item, null if the value doesn't exist.
     */
    @RetainMethodSignature
    fun getItem(key: String): String? =
        if (key == CCPA_AD_ID_OPTED_OUT_KEY) {
            // The opt-out key reads as "false" when it was never stored, so JS gets a string for
            // it instead of null.
            preferences.getString(key, "false")
        } else {
            preferences.getString(key, null)
        }

    /**
     * Stores [value] with key [key] in the [SharedPreferences].
     */
    @RetainMethodSignature
    fun setItem(key: String, value: String) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // later getItem already sees the value.
        preferences.edit().putString(key, value).apply()
    }

    private companion object {
        const val NAME = "hyprMXLocalStorage"
        const val CCPA_AD_ID_OPTED_OUT_KEY = "ad_id_opted_out"
    }
}
