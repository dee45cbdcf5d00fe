/*
 * Validates required information JSON, then either opens the required information activity or
 * tells the script engine the presentation was cancelled. The raw string is parsed as a JSON
 * array, each element is handed to the required info parser as text, and the successes are
 * collected in order. On success, a view controller built from the parsed ui components and that
 * list is stored in shared state before the activity starts. On any error, the reason is logged
 * and the script callback runs instead.
 */
package app.presentation

import android.content.Context
import android.content.Intent
import app.media.RequiredInfoError
import app.media.RequiredInfoSuccess
import app.model.RequiredInformationType
import app.util.UiComponentsParser
import app.util.RequiredInfoParser
import app.viewcontroller.ViewControllerState
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity
import com.hyprmx.android.sdk.utility.HyprMXLog
import com.safedk.android.utils.Logger
import org.json.JSONArray
import org.json.JSONException

internal class RequiredInfoCoroutine (
    private val presenter: PresentationController,
    private val requiredInfoJson: String?,
    private val uiComponentsJson: String
) {
    suspend fun execute() {
        val requiredInfoIntent = Intent(presenter.context, HyprMXRequiredInformationActivity::class.java)
        requiredInfoIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Parses each entry of the JSON array; the first invalid entry fails the whole list.
        val requiredInfoResult = run parse@{
            // Null and empty strings both stop here with code 0, before any JSON parsing.
            if (requiredInfoJson.isNullOrEmpty()) {
                return@parse RequiredInfoError("No required info to parse.", 0, null)
            }
            try {
                val jsonArray = JSONArray(requiredInfoJson)
                val requiredInfoList = ArrayList<Any?>()
                for (i in 0 until jsonArray.length()) {
                    // Each element is turned back into text with toString before parsing. For [ok,
                    // bad, ok], the third element is never parsed, and the error from the second
                    // is returned.
                    when (val item = RequiredInfoParser.parse(jsonArray.get(i).toString())) {
                        is RequiredInfoSuccess -> requiredInfoList.add(item.value)
                        is RequiredInfoError -> return@parse RequiredInfoError(item.message, item.code, item.exception)
                    }
                }
                // An empty array such as [] gives a success with an empty list, so the activity
                // still opens.
                RequiredInfoSuccess(requiredInfoList)
            } catch (e: JSONException) {
                // Malformed JSON, or a top level that is not an array, lands here with code 1.
                RequiredInfoError("Exception parsing required information.", 1, e)
            }
        }
        when (requiredInfoResult) {
            is RequiredInfoSuccess -> {
                ViewControllerState.requiredInfoViewController = presenter.applicationModule.createRequiredInformationView(presenter, presenter.applicationModule.imageCacheManager, UiComponentsParser.parse(uiComponentsJson), requiredInfoResult.value as List<RequiredInformationType>)
                loggedStartActivity(presenter.context, requiredInfoIntent)
            }
            is RequiredInfoError -> {
                HyprMXLog.e("Cancelling ad because Required Information is Invalid. ${requiredInfoResult.message}")
                // On this path, no activity starts and no view controller is stored; only this
                // script call reports the cancel.
                presenter.jsEngine.evaluate(
                    "HYPRPresentationController.requiredInfoPresentationCancelled();"
                )
            }
        }
    }

    companion object {
        // Logs the call before starting the activity; a null intent is ignored.
        @JvmStatic
        fun loggedStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
