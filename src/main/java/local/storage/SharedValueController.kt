package local.storage

import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import androidx.preference.PreferenceManager
import com.hyprmx.android.sdk.annotation.RetainMethodSignature
import app.javascript.JsEngine
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONObject

/**
 * A controller for handling communications between the client SDK and app's [SharedPreferences].
 *
 * @param appContext the [Context] used to access the [SharedPreferences].
 * @property jsEngine the [JsEngine] reference used to communicate with the web SDK.
 */
internal class SharedValueController(
    appContext: Context,
    private val jsEngine: JsEngine,
    scope: CoroutineScope
) : SharedValueBridge,
    CoroutineScope by scope + CoroutineName("PreferencesController"),
    OnSharedPreferenceChangeListener {
    /**
     * Uses the app's default preferences, not the private file LocalStorageBridge uses, so values
     * written by the host app are visible here.
     */
    internal val preferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(appContext)
    }
    /**
     * Maps a preference key to the JS listener expression. Each key holds one listener, and a
     * later monitorSharedValue call for the same key replaces it.
     */
    internal val listeners = HashMap<String, String>()

    init {
        jsEngine.addJavascriptInterface(NAME, this)
        // Registration runs in a launched coroutine, so changes made before it runs are not
        // reported.
        launch(Dispatchers.IO) {
            preferences.registerOnSharedPreferenceChangeListener(this@SharedValueController)
        }
    }

    /**
     * Retrieves the JSON data attached to the given key.
     *
     * @return The JSON object with the value field; the value is null if the key is not found in shared
     * preferences or the value is not one of the primitive types: Boolean, Int, Float, Long, or String.
     */
    @RetainMethodSignature
    override fun getSharedValue(key: String): String {
        val json = JSONObject()
        // The raw entry's type is checked first so that only the matching typed getter is called.
        // Missing keys and string sets give null, and org.json drops a null mapping, so the result
        // is "{}".
        json.put(
            "value",
            when (preferences.all[key]) {
                is Boolean -> preferences.getBoolean(key, false)
                is String -> preferences.getString(key, "")
                is Int -> preferences.getInt(key, 0)
                is Float -> preferences.getFloat(key, 0.0f)
                is Long -> preferences.getLong(key, 0)
                else -> null
            }
        )
        return json.toString()
    }

    /**
     * Informs the controller to track the given key value.
     */
    @RetainMethodSignature
    override fun monitorSharedValue(listener: String, key: String) {
        listeners[key] = listener
    }

    /**
     * Callback for when a [SharedPreferences.Editor] object successfully changes a value in the
     * preferences in order to inform the JS SDK of those changes so it can react accordingly.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only keys registered through monitorSharedValue are forwarded. A null key never matches,
        // because no null key is ever stored in listeners.
        if (listeners.containsKey(key) && sharedPreferences != null) {
            val listener = listeners[key]
            val value = sharedPreferences.all[key]
            // Construct String representation of a JsonObject with format:
            // {
            //   "key": <key>,
            //   "value": <value>
            // }
            val data = JSONObject()
            data.put("key", key)
            // A removed key gives a null value, which org.json omits, so data then holds only
            // "key".
            data.put("value", value)
            // Construct String representation of JS onValueChanged function call:
            // <listener>.onValueChanged(<data>);
            val jsFn = "$listener.onValueChanged($data);"
            jsEngine.evaluate(jsFn)
        }
    }

    private companion object {
        const val NAME = "HYPRSharedDataController"
    }
}
