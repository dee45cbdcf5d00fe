/*
 * Parses a JSON dialog description, with a title, a message and named buttons carrying scripts,
 * and shows it through the controller's JS alert presenter. Bad JSON is logged and nothing is
 * shown. Nothing is shown either when the activity is finishing, the message is missing, or the
 * button list is absent or empty.
 */
package app.viewcontroller

import com.hyprmx.android.sdk.utility.HyprMXLog
import app.media.getStringOrNull
import webview.dialog.AndroidJsAlertDialogView
import kotlinx.coroutines.CoroutineScope
import model.DialogButton
import model.PresentDialog
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

class ShowDialogCoroutine(
    private val controller: HyprMXBaseViewController,
    private val jsonString: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        HyprMXLog.d("showDialog")
        // Missing title, message, name or script keys become null through getStringOrNull. A
        // buttons entry that is not a JSON object makes getJSONObject throw JSONException, which
        // abandons the whole dialog.
        val presentDialog = try {
            val jsonObject = JSONObject(jsonString)
            val title = jsonObject.getStringOrNull("title")
            val message = jsonObject.getStringOrNull("message")
            val buttonArray = jsonObject.optJSONArray("buttons")
            // Stays null when buttons is absent or is not an array, because optJSONArray returns
            // null in those cases. A null list later stops the dialog from showing.
            var buttons: ArrayList<DialogButton>? = null
            if (buttonArray != null) {
                val parsedButtons = ArrayList<DialogButton>()
                val length = buttonArray.length()
                for (i in 0 until length) {
                    val buttonJson = buttonArray.getJSONObject(i)
                    parsedButtons.add(
                        DialogButton(
                            buttonJson.getStringOrNull("name"),
                            buttonJson.getStringOrNull("script")
                        )
                    )
                }
                buttons = parsedButtons
            }
            PresentDialog(title, message, buttons)
        } catch (e: JSONException) {
            HyprMXLog.e(e.message.toString())
            return
        }

        if (!controller.activity.isFinishing) {
            val dialogPresenter = controller.dialogPresenter
            val context = controller.activity
            val buttons = presentDialog.buttons
            // An empty buttons array passes parsing but fails this check, so no dialog appears.
            if (presentDialog.message != null && buttons != null && buttons.isNotEmpty()) {
                // remember each button's script by its name, for this dialog only
                dialogPresenter.buttonUrls.clear()
                for (button in buttons) {
                    val name = button.name
                    if (name != null) {
                        // A button without a name is left out, and a missing script is stored as
                        // an empty string. If two buttons share a name, the later script wins and
                        // only one button with that name is shown.
                        dialogPresenter.buttonUrls[name] = button.script ?: ""
                    }
                }
                (dialogPresenter.jsAlertDialogView as AndroidJsAlertDialogView).show(
                    context,
                    presentDialog.title,
                    presentDialog.message,
                    dialogPresenter.buttonUrls.keys.toList()
                )
            }
        }
    }
}
