/*
 * Downloads an image through the manager's network controller, decoding the body on the IO
 * dispatcher, and repeats until a bitmap is obtained or the attempts run out. A null result means
 * that every attempt failed.
 */
package app.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.network.NetworkResult
import app.network.RequestConfig
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.InputStream

suspend fun bitmapFetchJob(manager: ImageCacheManager, url: String): Bitmap? {
    HyprMXLog.d("---fetchBitmap($url)")
    var bitmap: Bitmap? = null
    var tries = manager.retries
    // The body runs before the check, so retries of zero or less still make one attempt. With
    // retries 3, the pre-decrement ends the loop after the third failure.
    do {
        val response = withContext(Dispatchers.IO) {
            manager.networkController.request(url, RequestConfig(), "GET", null) { responseBody: InputStream ->
                responseBody.use { BitmapFactory.decodeStream(it) }
            }
        }
        // A Success with a non-2xx status is logged and retried like any other failure.
        if (response is NetworkResult.Success && response.statusCode in 200..299) {
            bitmap = response.value as Bitmap?
        } else {
            HyprMXLog.e("error fetching bitmap $url")
        }

        // We only want to retry if it failed
    } while (--tries > 0 && bitmap == null)

    return bitmap
}
