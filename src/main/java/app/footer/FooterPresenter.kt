package app.footer

import android.text.Html
import app.media.ImageCacheManager
import app.media.UrlHandler
import app.media.UrlLinkMovementMethod
import app.model.Footer
import com.hyprmx.android.sdk.footer.FooterContract
import com.hyprmx.android.sdk.footer.FooterFragment

/**
 * Joins the footer view to its model; its back and forward buttons drive the page through the
 * navigation presenter and start disabled. Icons show from the image cache.
 */
class FooterPresenter(
    private val urlPresenter: FooterContract.URLPresenter,
    navigationPresenter: FooterContract.NavigationPresenter,
    model: Footer,
    val view: FooterFragment,
    enableNavigation: Boolean,
    private val imageCacheManager: ImageCacheManager
) {
    init {
        view.navigationPresenter = navigationPresenter
        view.textView.text = Html.fromHtml(model.text ?: model.headerText ?: "", Html.FROM_HTML_MODE_LEGACY)
        // A tapped link, and a tapped icon, go to the URL presenter.
        view.textView.movementMethod = UrlLinkMovementMethod(object : UrlHandler {
            override fun onLinkedClicked(url: String) = urlPresenter.didTapURL(url)
        })
        model.icons.forEachIndexed { index, url ->
            view.addIcon(imageCacheManager.getImage(url)) { urlPresenter.didTapIcon(index) }
        }
        view.setVisible(model.enabled)
        view.backButton.visibility = if (enableNavigation) android.view.View.VISIBLE else android.view.View.GONE
        view.forwardButton.visibility = view.backButton.visibility
        enableBackwardNavigation(false)
        enableForwardNavigation(false)
    }

    fun enableBackwardNavigation(enabled: Boolean) {
        view.backButton.isEnabled = enabled
    }

    fun enableForwardNavigation(enabled: Boolean) {
        view.forwardButton.isEnabled = enabled
    }
}
