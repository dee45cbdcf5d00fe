/*
 * Stops loading in the web view, clears the header so that only the close button shows, then
 * reloads the page and runs the given script on it.
 */
package app.viewcontroller

import app.media.parseColor

internal suspend fun resetWebViewCoroutine(presenter: WebTrafficController, js: String) {
    presenter.webView.webView.stopLoading()
    presenter.webTrafficHeaderPresenter.apply {
        view.hideCountDown()
        view.hideFinishButton()
        view.hideNextButton()
        view.setTitleText("")
        view.hidePageCount()
        view.hideProgressSpinner()
        view.showCloseButton(parseColor(model.closeButtonColor))
    }
    presenter.reloadWebView()
    presenter.webView.runScript(js)
}
