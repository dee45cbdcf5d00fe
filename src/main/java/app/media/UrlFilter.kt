package app.media

import app.presentation.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Decides what the ad's web view does with links and downloads.
 */
interface UrlFilter {
    /** A [UrlRedirect] to load instead of the download, or null to drop it. */
    fun filterDownloadUrl(url: String, mimeType: String): UrlRedirect?

    /** True when the web view must not load the URL itself. */
    fun resolveUrl(url: String): Boolean
}

class UrlRedirect(val url: String)

/**
 * Web pages stay in the web view; images are shown there when downloaded. Other schemes and
 * other downloads go to the ad's view model, which decides how to open them.
 */
class MediaDelegate(private val viewModel: ViewModel, private val scope: CoroutineScope) : UrlFilter {

    override fun filterDownloadUrl(url: String, mimeType: String): UrlRedirect? {
        if (mimeType.startsWith("image/")) return UrlRedirect(url)
        scope.launch { viewModel.publishEvent("onDownloadStart", mapOf("url" to url, "mimeType" to mimeType)) }
        return null
    }

    override fun resolveUrl(url: String): Boolean {
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("about:")) return false
        scope.launch { viewModel.publishEvent("onNavigationAttempt", mapOf("url" to url)) }
        return true
    }
}
