package app.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.network.NetworkController
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections

/**
 * Disk cache of ad images, kept in the app's cache folder under a name made from the URL.
 */
class ImageCacheManager(
    context: Context,
    val networkController: NetworkController,
    val retries: Int = 3
) {
    private val directory = File(context.cacheDir, "hyprmx_images")

    /**
     * URLs being downloaded now.
     */
    val inProgress: MutableSet<String> = Collections.synchronizedSet(HashSet())

    private fun file(url: String) = File(directory, url.hashCode().toUInt().toString() + ".png")

    fun checkCache(url: String): Boolean = file(url).exists()

    /**
     * The cached image, or null when it is not cached.
     */
    fun getImage(url: String): Bitmap? = file(url).takeIf { it.exists() }?.let { BitmapFactory.decodeFile(it.path) }

    /**
     * Downloads the image and stores it; false when it could not be fetched or written.
     */
    suspend fun storeImageInCache(url: String): Boolean {
        inProgress.add(url)
        try {
            val bitmap = bitmapFetchJob(this, url) ?: return false
            directory.mkdirs()
            FileOutputStream(file(url)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return true
        } catch (e: IOException) {
            HyprMXLog.e("Could not cache image $url", e)
            return false
        } finally {
            inProgress.remove(url)
        }
    }
}
