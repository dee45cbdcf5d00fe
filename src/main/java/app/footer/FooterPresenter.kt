package app.footer

import app.media.ImageCacheManager
import app.model.Footer
import com.hyprmx.android.sdk.footer.FooterContract
import com.hyprmx.android.sdk.footer.FooterFragment

/**
 * Joins the footer view to its model; its back and forward buttons drive the page through the
 * navigation presenter and start disabled.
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
        view.textView.text = model.headerText ?: ""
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
