package app.viewcontroller

import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import utility.UiUtils
import webview.WebViewUtils

/**
 * Loads url as page pageIndex of the web-traffic flow and puts the header into its loading state.
 */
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
            UiUtils.parseColor(headerPresenter.config.pageCountColor)
        )
        controller.prepareForNavigation()

        // A null user agent keeps whatever agent the web view already has.
        if (userAgent != null) {
            controller.webView.setUserAgent(userAgent)
        }
        WebViewUtils.loadPage(controller.webView, url)
        val presenter = controller.webView.presenter
        if (presenter != null && presenter.settings.isFocusRequired()) {
            controller.webView.requestFocus()
        }

        val header = controller.webTrafficHeaderPresenter
        header.view.hideCountDown()
        header.view.hideFinishButton()
        header.view.hideNextButton()
        val spinnerColor = header.config.spinnerColor
        // Without a configured spinner colour, the spinner's default colour is used.
        if (spinnerColor == null) {
            header.view.showProgressSpinner()
        } else {
            header.view.showProgressSpinner(UiUtils.parseColor(spinnerColor))
        }

        if (controller.webTrafficAd.settings.hideFooterOnPageLoad) {
            controller.footerPresenter.view.setVisible(false)
        }
    }
}
