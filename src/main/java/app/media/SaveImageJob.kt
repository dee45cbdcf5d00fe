/*
 * Downloads an image, decodes it and hands it to the controller's bitmap saver, returning a
 * SaveResult. Checks run in order: storage permission below Android Q, then URL validity, then the
 * request on the IO dispatcher. A toast appears when permission is missing, when the URL is
 * invalid, or when the save succeeds. Any exception from the request or the save becomes an error
 * result.
 */
package app.media

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import app.network.NetworkResult
import app.network.RequestConfig
import app.resources.R
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.InputStream

suspend fun saveImageJob(context: Context, imageHandler: ImageSaveController, imageUri: String): SaveResult {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        // Saving to external storage requires WRITE_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            imageHandler.showToast(context, context.getString(R.string.hyprmx_unable_to_save_image))
            return SaveResult.Error("Failed to download. No external storage permission", 3, null)
        }
    }

    // An address is rejected only when it is neither a valid URL nor a file URL.
    if (!URLUtil.isValidUrl(imageUri) && !URLUtil.isFileUrl(imageUri)) {
        HyprMXLog.e("Picture URI is invalid")
        imageHandler.showToast(context, context.getString(R.string.hyprmx_unable_to_save_image))
        return SaveResult.Error("Picture URI is invalid", 0, null)
    }

    return try {
        // The status code is not checked here, so any Success whose body decodes to a bitmap is
        // saved.
        val response = withContext(Dispatchers.IO) {
            imageHandler.networkController.request(imageUri, RequestConfig(), "GET", null) { responseBody: InputStream ->
                BitmapFactory.decodeStream(responseBody)
            }
        }
        when (response) {
            is NetworkResult.Success -> {
                // The decoder gives null for content that is not an image.
                val bitmap = response.value as Bitmap?
                if (bitmap != null && (bitmap.width > 0 || bitmap.height > 0)) {
                    // The name comes from the URL, not the response, and gets a timestamp so that
                    // saves made in different seconds get different names.
                    val filename = ImageSaveController.createFileName(imageUri)
                    imageHandler.saveBitmap(bitmap, filename)

                    imageHandler.showToast(context, context.getString(R.string.hyprmx_saved_image, filename))
                    // Success carries an empty message, and the file name reaches the user only
                    // through the toast.
                    SaveResult.Success("")
                } else {
                    SaveResult.Error("Picture failed to decode", 1, null)
                }
            }

            is NetworkResult.Failure -> SaveResult.Error("Picture failed to download", 2, null)
        }
    } catch (e: Exception) {
        HyprMXLog.e("Error making request to image url: ${e.message}")
        SaveResult.Error("Picture failed to download", 3, null)
    }
}
