/*
 * Caches an image unless the manager already lists the url as in progress or finds it cached. Both
 * the cache check and the store run on the IO dispatcher.
 */
package app.media

import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun imageDownloadJob(manager: ImageCacheManager, url: String) {
    if (manager.inProgress.contains(url)) {
        HyprMXLog.d("Image $url download already in progress")
        return
    }
    val cached = withContext(Dispatchers.IO) { manager.checkCache(url) }
    if (cached) {
        HyprMXLog.d("Image $url already cached")
    } else {
        withContext(Dispatchers.IO) {
            manager.storeImageInCache(url)
        }
    }
}
