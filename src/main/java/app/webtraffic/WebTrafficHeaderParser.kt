package app.webtraffic

import app.model.WebTrafficHeader
import org.json.JSONObject

object WebTrafficHeaderParser {
    // Every key is optional; a missing header object gives the default looks.
    fun parse(json: JSONObject?): WebTrafficHeader {
        val o = json ?: JSONObject()
        return WebTrafficHeader(
            o.optString("title", ""),
            o.optString("countdown_format", "%s"),
            o.optString("page_count_color", "#FFFFFF"),
            if (o.has("spinner_color")) o.getString("spinner_color") else null,
            o.optString("close_button_color", "#FFFFFF"),
            o.optString("next_button_text", "Next"),
            o.optString("next_button_color", "#2E7D32"),
            o.optString("next_button_text_color", "#FFFFFF"),
            o.optInt("next_button_width", 80),
            o.optInt("next_button_height", 32),
            o.optString("finish_button_text", "Finish"),
            o.optString("finish_button_color", "#1565C0"),
            o.optString("finish_button_text_color", "#FFFFFF"),
            o.optString("finish_button_location", "right"),
            o.optInt("finish_button_size", 14)
        )
    }
}
