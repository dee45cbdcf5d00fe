/*
 * Writes a bitmap as a full-quality JPEG into the external Downloads folder. It returns Unit on
 * success and null on an IOException.
 */
package app.media

import android.graphics.Bitmap
import android.os.Environment
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

suspend fun bitmapStoreJob(bitmap: Bitmap, fileName: String): Unit? {
    val directory = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
    if (!directory.exists()) {
        // If creation fails, opening the stream below throws FileNotFoundException, which is an
        // IOException, so the catch returns null.
        directory.mkdirs()
    }
    return try {
        FileOutputStream(File(directory, fileName)).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
        }
    } catch (e: IOException) {
        HyprMXLog.e("Exception when trying to store a picture", e)
        null
    }
}
