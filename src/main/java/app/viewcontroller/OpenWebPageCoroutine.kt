/*
 * Moves the web-traffic controller to a new page. It sets the header's page counter to the given
 * index, prepares the controller for navigation, optionally sets a user agent, and loads the URL.
 * It then puts the header into a loading state with a spinner and can hide the footer.
 */
package app.viewcontroller

import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import app.media.parseColor

class OpenWebPageCoroutine(
    private val pageIndex: Int,
    private val controller: WebTrafficController,
    private val userAgent: String?,
    private val url: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        HyprMXLog.d("Open Web Page: " + pageIndex)
        val headerPresenter = controller.webTrafficHeaderPresenter
        headerPresenter.view.setPageCountState(
            pageIndex,
            parseColor(headerPresenter.model.pageCountColor)
        )
        controller.prepareForNavigation()

        // A null userAgent keeps the agent the web view already has. loadUrl itself is always
        // given null for the user agent.
        if (userAgent != null) {
            controller.webView.setUserAgent(userAgent)
        }
        controller.webView.loadUrl(url, null)
        val presenter = controller.webView.presenterBinding
        // Focus is requested only when a presenter is bound and its shouldTakeFocus returns true.
        if (presenter != null && presenter.shouldTakeFocus()) {
            controller.webView.requestFocus()
        }

        val header = controller.webTrafficHeaderPresenter
        // The countdown, finish and next controls are hidden while the new page loads.
        header.view.hideCountDown()
        header.view.hideFinishButton()
        header.view.hideNextButton()
        val spinnerColor = header.model.spinnerColor
        // A null spinnerColor shows the spinner in its default colour; otherwise the colour string
        // is parsed.
        if (spinnerColor == null) {
            header.view.showProgressSpinner()
        } else {
            header.view.showProgressSpinner(parseColor(spinnerColor))
        }

        // The footer is hidden only when the ad's footer model asks for it on page load. Otherwise
        // its visibility is left unchanged.
        if (controller.ad.footerUiModel.hideFooterOnPageLoad) {
            controller.footerPresenter.view.setVisible(false)
        }
    }
}
