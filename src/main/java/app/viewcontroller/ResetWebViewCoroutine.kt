package app.viewcontroller

import app.media.parseColor
import app.webview.evaluateJavascript

internal suspend fun resetWebViewCoroutine(presenter: WebTrafficController, js: String) {
    // Stops the current page first, then resets the header to show only the close button in the
    // ad's color.
    presenter.webView.webView.stopLoading()
    presenter.webTrafficHeaderPresenter.apply {
        view.hideCountDown()
        view.hideFinishButton()
        view.hideNextButton()
        view.setTitleText("")
        view.hidePageCount()
        view.hideProgressSpinner()
        view.showCloseButton(parseColor(ad.closeButtonColor))
    }
    presenter.reloadWebView()
    // The script is sent after the reload has been requested.
    presenter.webView.evaluateJavascript(js)
}
