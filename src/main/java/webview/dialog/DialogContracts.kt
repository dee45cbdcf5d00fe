package webview.dialog

import androidx.appcompat.app.AppCompatActivity

/**
 * Shows a dialog of up to three buttons for the JS core.
 */
interface JsAlertDialogView {
    fun setPresenter(presenter: Any)
    fun show(context: AppCompatActivity, title: String?, message: String, buttonTexts: List<String>)
}

/**
 * Runs a dialog button's script in the ad's page.
 */
interface WebViewPresenter {
    fun evaluateJavascript(script: String)
}

/**
 * The view controller a dialog is shown over.
 */
interface AdDialogPresenter
