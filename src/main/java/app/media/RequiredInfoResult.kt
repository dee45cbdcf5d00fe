package app.media

/**
 * Result of parsing required information: the parsed value, or why it failed (code 0 nothing to
 * parse, 1 not a JSON array, 2 an invalid entry).
 */
sealed class RequiredInfoResult

class RequiredInfoSuccess(val value: Any?) : RequiredInfoResult()

class RequiredInfoError(val message: String, val code: Int, val exception: Exception?) : RequiredInfoResult()
