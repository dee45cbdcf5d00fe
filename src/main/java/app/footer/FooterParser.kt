package app.footer

import app.model.Footer
import org.json.JSONObject

object FooterParser {
    // A missing footer object gives a disabled footer.
    fun parse(json: JSONObject?): Footer = Footer(
        json?.optBoolean("enabled", false) ?: false,
        json?.optString("header_text", "").takeUnless { it.isNullOrEmpty() },
        json?.optBoolean("hide_on_page_load", false) ?: false
    )
}
