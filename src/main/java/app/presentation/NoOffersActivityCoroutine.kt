/*
 * Opens the no-offers activity. It first builds a ui controller from the parsed ui components JSON
 * and stores it in shared view controller state, and only then starts the activity, so the
 * controller is in place before the activity launches.
 */
package app.presentation

import android.content.Context
import android.content.Intent
import app.util.UiComponentsParser
import app.viewcontroller.ViewControllerState
import com.hyprmx.android.sdk.activity.HyprMXNoOffersActivity
import com.safedk.android.utils.Logger

internal class NoOffersActivityCoroutine(
    private val presenter: PresentationController,
    private val uiComponentsJson: String
) {
    fun execute() {
        val noOffersIntent = Intent(presenter.context, HyprMXNoOffersActivity::class.java)
        // The new task flag is set because the presenter's context may not be an activity.
        noOffersIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        ViewControllerState.noOffersViewController = presenter.applicationModule.createUiController(presenter, UiComponentsParser.parse(uiComponentsJson))
        loggedStartActivity(presenter.context, noOffersIntent)
    }

    companion object {
        // Logs the call before starting the activity; a null intent is ignored.
        @JvmStatic
        fun loggedStartActivity(context: Context, intent: Intent?) {
            // The log line is written even when the intent is null.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
