/*
 * Shows a dialog with a single OK button that can't be cancelled. Pressing OK dismisses the dialog
 * and then tells the presenter that it was dismissed.
 */
package app.viewcontroller

import app.media.DialogButtonListener

import android.app.AlertDialog
import android.content.DialogInterface

internal suspend fun HyprMXBaseViewController.okDialogCoroutine(
    message: String
) {
    val dialogButtonListener = DialogButtonListener(DialogInterface.OnClickListener { dialog, _ ->
        dialog.dismiss()
        onOkPressed()
    })
    AlertDialog.Builder(activity).setMessage(message).setNegativeButton(
        activity.getString(android.R.string.ok), dialogButtonListener
    ).setCancelable(false).create().apply {
        setCanceledOnTouchOutside(false)
        // Showing is skipped while the activity is finishing, but the button listener is still
        // attached to the dialog below.
        if (!activity.isFinishing) {
            show()
        }
        dialogButtonListener.attach(this)
    }
}

private fun HyprMXBaseViewController.onOkPressed() {
    presenter.onDialogDismissed()
}
