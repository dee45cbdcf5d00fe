package app.media

import android.app.Activity
import android.app.AlertDialog

/**
 * Tells the user that the ad cannot go on without a network connection.
 */
interface InternetConnectionDialog {
    /**
     * Shows the dialog; [onClose] runs when the user closes it.
     */
    fun showNetworkErrorDialog(activity: Activity, onClose: () -> Unit)

    fun dismissDialog()
}

class DefaultInternetConnectionDialog : InternetConnectionDialog {
    private var dialog: AlertDialog? = null

    override fun showNetworkErrorDialog(activity: Activity, onClose: () -> Unit) {
        if (dialog?.isShowing == true || activity.isFinishing) return
        dialog = AlertDialog.Builder(activity)
            .setMessage("No internet connection. Please check your connection and try again.")
            .setPositiveButton(android.R.string.ok) { _, _ -> onClose() }
            .setOnCancelListener { onClose() }
            .show()
    }

    override fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }
}
