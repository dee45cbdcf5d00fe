/*
 * Opens a system chooser for picking an openable image and turns the activity result into an
 * imageCaptured callback. The request is tagged with IMAGE_CAPTURE_REQUEST_CODE, and
 * processActivityResult acts only on that code, so results for other codes pass through untouched.
 */
package overlay.session

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.hyprmx.android.sdk.utility.HyprMXLog
import com.safedk.android.utils.Logger

class ImageChooser : ActivityResultHandler {

    override fun launchImageChooser(activity: AppCompatActivity) {
        val getContentIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*"
        }
        // The GET_CONTENT intent is wrapped in ACTION_CHOOSER through EXTRA_INTENT, so the user is
        // asked to pick the app, with "Image Chooser" as the title.
        val chooserIntent = Intent(Intent.ACTION_CHOOSER).apply {
            putExtra(Intent.EXTRA_INTENT, getContentIntent)
            putExtra(Intent.EXTRA_TITLE, "Image Chooser")
        }
        loggedStartActivityForResult(activity, chooserIntent, IMAGE_CAPTURE_REQUEST_CODE)
    }

    override suspend fun processActivityResult(context : Context?, requestCode: Int, resultCode: Int, data: Intent?, callback: ImageCaptureInterface) {
        when (requestCode) {
            IMAGE_CAPTURE_REQUEST_CODE -> {
                HyprMXLog.d("processActivityResult REQUEST_IMAGE_CAPTURE returned with result code $resultCode")

                // The callback gets the result's data string on RESULT_OK, which is null when data
                // is null, and gets null when the user cancels.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        val imageUri = data?.dataString
                        callback.imageCaptured(imageUri)
                    } catch (e: Exception) {
                        HyprMXLog.e("Problem processing activity result.", e)
                        callback.imageCaptured(null)
                    }
                } else {
                    callback.imageCaptured(null)
                }
            }
        }
    }

    companion object {
        const val IMAGE_CAPTURE_REQUEST_CODE = 1

        // Logs the call, then starts the activity unless the intent is missing
        @JvmStatic
        fun loggedStartActivityForResult(activity: Activity, intent: Intent?, requestCode: Int) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V")
            if (intent == null) {
                return
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
