package app.util

import app.media.RequiredInfoError
import app.media.RequiredInfoResult
import app.media.RequiredInfoSuccess
import app.model.RequiredInformationType
import org.json.JSONException
import org.json.JSONObject

/**
 * Parses one required-information field, {name, title, type, max_value?, max_length?}.
 */
object RequiredInfoParser {
    fun parse(json: String): RequiredInfoResult = try {
        val o = JSONObject(json)
        RequiredInfoSuccess(
            RequiredInformationType(
                o.getString("name"),
                o.optString("title", o.getString("name")),
                o.optString("type", "text"),
                if (o.has("max_value")) o.getInt("max_value") else null,
                if (o.has("max_length")) o.getInt("max_length") else null
            )
        )
    } catch (e: JSONException) {
        RequiredInfoError("Invalid required information field.", 2, e)
    }
}
