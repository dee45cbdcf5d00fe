package app.media

import com.hyprmx.android.sdk.annotation.RetainMethodSignature

/**
 * The JS core's "console": its lines go to the SDK's log.
 */
interface ConsoleLog {
    @RetainMethodSignature
    fun log(message: String)

    @RetainMethodSignature
    fun error(message: String)
}
