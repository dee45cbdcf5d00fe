/*
 * Gives a toast seam and a bitmap-saving seam, each with a default implementation, plus a save
 * result carrying either a value or a message, a code and an exception.
 */
package app.media

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast

interface ToastHandler {
    fun showToast(context: Context, message: String)
}

class DefaultToastHandler : ToastHandler {
    override fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}

interface BitmapSaver {
    /**
     * The nullable Unit gives callers a null outcome besides Unit; DefaultBitmapSaver returns
     * whatever bitmapStoreJob gives.
     */
    suspend fun saveBitmap(bitmap: Bitmap, fileName: String): Unit?
}

/**
 * Saves pictures as JPEG files in the Downloads folder.
 */
class DefaultBitmapSaver(private val context: Context) : BitmapSaver {
    override suspend fun saveBitmap(bitmap: Bitmap, fileName: String): Unit? = bitmapStoreJob(bitmap, fileName)
}

sealed class SaveResult {
    class Success(val value: String) : SaveResult()
    class Error(val message: String, val code: Int, val exception: Exception?) : SaveResult()
}
