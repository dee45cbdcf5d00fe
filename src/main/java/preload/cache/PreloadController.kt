package preload.cache

import android.content.Context
import app.media.ImageCacheManager
import app.media.imageDownloadJob
import app.webview.WebViewContainer
import com.hyprmx.android.sdk.annotation.RetainMethodSignature
import app.javascript.JsEngine
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A controller for handling preload communications between the client SDK and web SDK. This manages
 * keeping track of the preloaded [WebViewContainer]s and their view model identifiers.
 *
 * @param jsEngine The [JsEngine] that handles communication with the JS SDK.
 */
class PreloadController(
    jsEngine: JsEngine,
    private val imageCacheManager: ImageCacheManager,
    private val applicationContext: Context,
    internal val preloadedWebViews: MutableMap<String, WebViewContainer>,
    private val coroutineScope: CoroutineScope,
    private val preloadControllerSharedInterface: PreloadControllerSharedInterface,
) : PreloadControllerInterface,
    PreloadControllerSharedInterface by preloadControllerSharedInterface,
    CoroutineScope by coroutineScope {

    init {
        sendToCacheListener(this)
    }

    /**
     * Preloads the portrait image associated with the given [portraitUrl].
     */
    @RetainMethodSignature
    override fun preloadPortraitImage(
        portraitUrl: String,
        portraitWidth: Int,
        portraitHeight: Int,
        preloadImage: Boolean?
    ) {
        // Only the URL reaches imageDownloadJob. The size and preloadImage arguments are ignored,
        // and the job is created on Dispatchers.IO.
        this.launch {
            withContext(Dispatchers.IO) {
                imageDownloadJob(imageCacheManager, portraitUrl)
            }
        }
    }

    /**
     * Preloads the UI image associated with the given [url].
     */
    @RetainMethodSignature
    override fun preloadUIImage(
        url: String,
        width: Int,
        height: Int,
        density: Float?,
        preloadImage: Boolean?,
        userContainerWidthDp: Int?,
        userContainerHeightDp: Int?,
    ) {
        // As with the portrait image, only the URL is used, and the width, height, density and
        // container sizes are ignored.
        this.launch {
            withContext(Dispatchers.IO) {
                imageDownloadJob(imageCacheManager, url)
            }
        }
    }

    /**
     * Remove the [WebView] from memory associated to [viewModelIdentifier], if it exists.
     */
    override fun removeInstance(viewModelIdentifier: String) {
        HyprMXLog.d("removeInstance for $viewModelIdentifier")
        // Removal runs immediately on the caller's thread, while storeInstance inserts later from
        // a launched coroutine.
        preloadedWebViews.remove(viewModelIdentifier)
        // JS is notified even when no entry existed for the identifier.
        notifyInstanceRemoved(viewModelIdentifier)
    }

    /**
     * Store the [WebView] in memory associated to [viewModelIdentifier].
     */
    override fun storeInstance(viewModelIdentifier: String) {
        HyprMXLog.d("storeInstance for $viewModelIdentifier")
        // The container is built in a coroutine on the scope's own dispatcher, so the map entry
        // only appears after this method has returned.
        this.launch {
            val webViewContainer = WebViewContainer(applicationContext)
            webViewContainer.bindViewModel(viewModelIdentifier, null)
            preloadedWebViews[viewModelIdentifier] = webViewContainer
        }
    }

    /**
     * Creates a controller with an empty preload map and a [PreloadControllerBridge] on [jsEngine].
     */
    constructor(
        jsEngine: JsEngine,
        imageCacheManager: ImageCacheManager,
        applicationContext: Context,
        coroutineScope: CoroutineScope,
    ) : this(jsEngine, imageCacheManager, applicationContext, mutableMapOf(),
        coroutineScope, PreloadControllerBridge(jsEngine))
}
