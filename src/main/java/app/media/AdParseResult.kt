package app.media

import app.model.Ad

/**
 * Result of parsing an ad that the JS core asks to display.
 */
sealed class AdParseResult

class ParseSuccess(val ad: Ad) : AdParseResult()

class ParseFailure(val message: String, val code: Int, val exception: Exception?) : AdParseResult()
