package app.util

import app.model.UiComponents
import org.json.JSONObject

/**
 * Parses the UI components JSON that the JS core sends with showRequiredInfo and showNoAd.
 */
object UiComponentsParser {
    fun parse(json: String): UiComponents {
        val o = try { JSONObject(json) } catch (e: Exception) { JSONObject() }
        return UiComponents(
            o.optString("title", ""),
            o.optString("message", ""),
            o.optString("button_text", "OK"),
            o.optString("background_color", "#FFFFFF")
        )
    }
}
