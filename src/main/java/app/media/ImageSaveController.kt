/*
 * Bundles the network controller with toast and bitmap-saving behaviour, delegating both
 * interfaces to the supplied objects. It also builds timestamped file names for saved images.
 */
package app.media

import android.content.Context
import android.webkit.URLUtil
import app.network.NetworkController
import java.text.SimpleDateFormat
import java.util.Date

class ImageSaveController(context: Context, val toastHandler: ToastHandler, val networkController: NetworkController, val bitmapSaver: BitmapSaver) :
    ToastHandler by toastHandler,
    BitmapSaver by bitmapSaver {

    /**
     * Builds the default toast handler and bitmap saver, the saver taking the context.
     */
    constructor(context: Context, networkController: NetworkController) :
            this(context, DefaultToastHandler(), networkController, DefaultBitmapSaver(context))

    companion object {
        fun createFileName(url: String): String {
            var filename = URLUtil.guessFileName(url, null, null)

            try {
                val name = filename.substringBeforeLast('.')
                val extension = filename.substringAfterLast('.')
                // Splits at the last dot and inserts a second-resolution timestamp, so photo.png
                // becomes photo-<yyyyMMdd_HHmmss>.png.
                filename = "$name-" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + ".$extension"
            } catch (e: Exception) {
                // Fall back to the filename guessed from the url
            }
            return filename
        }
    }
}
