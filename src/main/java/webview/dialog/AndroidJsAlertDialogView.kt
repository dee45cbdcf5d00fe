package webview.dialog

import android.app.AlertDialog
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import app.media.DialogButtonListener
import app.viewcontroller.HyprMXBaseViewController

class AndroidJsAlertDialogView : JsAlertDialogView {

    private lateinit var presenter: JsAlertPresenter

    override fun setPresenter(presenter: Any) {
        // Any other presenter type throws ClassCastException here.
        this.presenter = presenter as JsAlertPresenter
    }

    var alertDialog: AlertDialog? = null

    /**
     * Runs on every dismissal, including the dismiss() call in onButtonClick.
     */
    private fun onDismiss(dialog: DialogInterface) {
        alertDialog = null

        // Notify WebViewController
        val webViewController = (presenter.adDialogPresenter as HyprMXBaseViewController).webView
        webViewController.onDismissed()
    }

    private fun onButtonClick(buttonName: String, dialog: DialogInterface, which: Int) {
        // We need to dismiss the dialog manually
        dialog.dismiss()

        // A button with no mapped url, or an empty one, only closes the dialog.
        presenter.buttonUrls[buttonName]?.let {
            if (it.isNotEmpty()) {
                presenter.webViewPresenter.evaluateJavascript(it)
            }
        }
    }

    override fun show(context: AppCompatActivity, title: String?, message: String, buttonTexts: List<String>) {
        val buttonListeners = mutableListOf<DialogButtonListener>()

        // Create the dialog
        alertDialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .create()

        // Add all buttons
        for ((index, buttonText) in buttonTexts.withIndex()) {
            // We cannot have more than three buttons and they will always be AlertDialog.BUTTON_POSITIVE, etc. if defined
            if (index >= 3)
                break

            // The button closes the dialog and loads the url mapped to it, if any
            val listener = DialogInterface.OnClickListener { dialog, which -> onButtonClick(buttonText, dialog, which) }

            // Wrap the listener; the wrappers are attached to the dialog once it is shown
            val buttonListener = DialogButtonListener(listener)
            buttonListeners.add(buttonListener)
            // Maps index 0, 1, 2 to -1, -2, -3, which are BUTTON_POSITIVE, BUTTON_NEGATIVE and
            // BUTTON_NEUTRAL.
            alertDialog!!.setButton(-index - 1, buttonText, buttonListener)
        }

        // Set listener
        alertDialog!!.setOnDismissListener { dialog -> onDismiss(dialog) }

        // Show the dialog
        alertDialog!!.show()

        // Attach button listeners
        for (buttonListener in buttonListeners) {
            // Runs after show(), once the dialog's buttons exist.
            buttonListener.attach(alertDialog!!)
        }
        // Notify WebViewController
        val webViewController = (presenter.adDialogPresenter as HyprMXBaseViewController).webView
        // Sent after show(); onDismissed is sent from the dismiss listener.
        webViewController.onShown()
    }
}
