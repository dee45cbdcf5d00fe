package app.footer

import app.model.Footer
import org.json.JSONObject

object FooterParser {
    // A missing footer object gives a disabled footer. Icons are objects with an "image" URL.
    fun parse(json: JSONObject?): Footer = Footer(
        json?.optBoolean("enabled", false) ?: false,
        json?.optString("header_text", "").takeUnless { it.isNullOrEmpty() },
        json?.optBoolean("hide_on_page_load", false) ?: false,
        json?.optString("text", "").takeUnless { it.isNullOrEmpty() },
        json?.optJSONArray("icons")?.let { icons -> (0 until icons.length()).map { icons.getJSONObject(it).getString("image") } } ?: emptyList()
    )
}
