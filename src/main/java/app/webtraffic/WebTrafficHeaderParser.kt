/*
 * Maps the header JSON to WebTrafficHeader by position, so the argument order below has to match
 * that constructor. Colors stay strings as given and sizes are ints.
 */
package app.webtraffic

import app.model.WebTrafficHeader
import org.json.JSONObject

object WebTrafficHeaderParser {
    // Every key is optional; a missing header object gives the default looks.
    fun parse(json: JSONObject?): WebTrafficHeader {
        val header = json ?: JSONObject()
        // spinner_color is the only key without a default and stays null when absent. optInt turns
        // a numeric string like "96" into 96, but a value like "wide" for next_button_width gives
        // 80.
        return WebTrafficHeader(
            header.optString("title", ""),
            header.optString("countdown_format", "%s"),
            header.optString("page_count_color", "#FFFFFF"),
            if (header.has("spinner_color")) header.getString("spinner_color") else null,
            header.optString("close_button_color", "#FFFFFF"),
            header.optString("next_button_text", "Next"),
            header.optString("next_button_color", "#2E7D32"),
            header.optString("next_button_text_color", "#FFFFFF"),
            header.optInt("next_button_width", 80),
            header.optInt("next_button_height", 32),
            header.optString("finish_button_text", "Finish"),
            header.optString("finish_button_color", "#1565C0"),
            header.optString("finish_button_text_color", "#FFFFFF"),
            header.optString("finish_button_location", "right"),
            header.optInt("finish_button_size", 14)
        )
    }
}
