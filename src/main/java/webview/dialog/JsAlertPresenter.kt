package webview.dialog

class JsAlertPresenter(
    val jsAlertDialogView: JsAlertDialogView,
    val webViewPresenter: WebViewPresenter,
    val adDialogPresenter: AdDialogPresenter
) {
    // Maps button names to the urls they load
    val buttonUrls = linkedMapOf<String, String>()

    init {
        // The view's presenter is lateinit, so its callbacks fail until this runs.
        jsAlertDialogView.setPresenter(this)
    }
}
