package app.viewcontroller

import com.hyprmx.android.sdk.utility.HyprMXLog
import dialog.DefaultDialogView
import kotlinx.coroutines.CoroutineScope
import model.DialogButton
import model.PresentDialog
import org.json.JSONException
import org.json.JSONObject
import utility.JsonUtils
import java.util.ArrayList

/**
 * Parses {title, message, buttons:[{name, script}]} and shows it through the controller's dialog
 * view.
 */
class ShowDialogCoroutine(
    private val controller: HyprMXBaseViewController,
    private val jsonString: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        HyprMXLog.d("showDialog")
        // Any JSONException, including a button entry that is not an object, drops the whole
        // dialog after logging. A missing "buttons" key leaves the buttons null.
        val presentDialog = try {
            val jsonObject = JSONObject(jsonString)
            val title = JsonUtils.getStringOrNull(jsonObject, "title")
            val message = JsonUtils.getStringOrNull(jsonObject, "message")
            val buttonArray = jsonObject.optJSONArray("buttons")
            var buttons: ArrayList<DialogButton>? = null
            if (buttonArray != null) {
                val parsedButtons = ArrayList<DialogButton>()
                val length = buttonArray.length()
                for (i in 0 until length) {
                    val buttonJson = buttonArray.getJSONObject(i)
                    parsedButtons.add(
                        DialogButton(
                            JsonUtils.getStringOrNull(buttonJson, "name"),
                            JsonUtils.getStringOrNull(buttonJson, "script")
                        )
                    )
                }
                buttons = parsedButtons
            }
            PresentDialog(title, message, buttons)
        } catch (e: JSONException) {
            HyprMXLog.e(e.message)
            return
        }

        if (!controller.activity.isFinishing) {
            val dialogPresenter = controller.dialogPresenter
            val context = controller.activity
            val buttons = presentDialog.buttons
            // The title may be null, but a dialog is shown only with a message and at least one
            // button.
            if (presentDialog.message != null && buttons != null && buttons.isNotEmpty()) {
                // remember each button's script by its name
                for (button in buttons) {
                    val name = button.name
                    if (name != null) {
                        dialogPresenter.buttonScripts[name] = button.script
                    }
                }
                (dialogPresenter.view as DefaultDialogView).showDialog(
                    context,
                    presentDialog.title,
                    presentDialog.message,
                    dialogPresenter.buttonScripts.keys.toList()
                )
            }
        }
    }
}
