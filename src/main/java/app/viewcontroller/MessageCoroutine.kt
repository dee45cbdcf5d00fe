package app.viewcontroller

import android.app.AlertDialog
import kotlinx.coroutines.CoroutineScope

/**
 * Shows a message from the SDK over the ad.
 */
class MessageCoroutine(
    private val controller: HyprMXBaseViewController,
    private val message: String?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (message == null || controller.activity.isFinishing) return
        controller.alertDialog = AlertDialog.Builder(controller.activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}

/**
 * Finishes the ad when the SDK is no longer enabled.
 */
class StateChangeCoroutine(
    private val controller: HyprMXBaseViewController,
    private val enabled: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!enabled) controller.finishActivity()
    }
}
