/*
 * Turns one field's JSON into a success result, or into an error result with code 2 when the text
 * is not a JSON object or has no name.
 */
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
        val field = JSONObject(json)
        // Title falls back to the name and type to text. max_value and max_length stay null when
        // absent, but a present non-numeric value throws and becomes the error result.
        RequiredInfoSuccess(
            RequiredInformationType(
                field.getString("name"),
                field.optString("title", field.getString("name")),
                field.optString("type", "text"),
                if (field.has("max_value")) field.getInt("max_value") else null,
                if (field.has("max_length")) field.getInt("max_length") else null
            )
        )
    } catch (e: JSONException) {
        RequiredInfoError("Invalid required information field.", 2, e)
    }
}
