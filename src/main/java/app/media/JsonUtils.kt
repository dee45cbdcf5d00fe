package app.media

import org.json.JSONObject

/**
 * The string under [name], or null when it is missing or JSON null.
 */
fun JSONObject.getStringOrNull(name: String): String? =
    if (has(name) && !isNull(name)) getString(name) else null
