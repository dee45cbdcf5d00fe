package app.media

import android.content.Context

/**
 * Fetches the device's advertising id.
 */
interface GaidController {
    fun fetch(context: Context): GaidResult
}

sealed interface GaidResult

/**
 * The advertising id and whether the user opted out of ad tracking.
 */
class GaidSuccess(val gaid: String?, val adIdOptedOut: Boolean) : GaidResult

/**
 * The advertising id could not be fetched.
 */
object GaidFailure : GaidResult
