package app.util

import app.model.UiComponents
import org.json.JSONObject

/**
 * Parses the UI components JSON that the JS core sends with showRequiredInfo and showNoAd.
 */
object UiComponentsParser {
    fun parse(json: String): UiComponents {
        val ui = try { JSONObject(json) } catch (e: Exception) { JSONObject() }
        return UiComponents(
            ui.optString("title", ""),
            ui.optString("message", ""),
            ui.optString("button_text", "OK"),
            ui.optString("background_color", "#FFFFFF")
        )
    }
}
