/*
 * Passes an activity result, with its request code, result code and possibly null intent, to the
 * image capturer along with the application context and the controller.
 */
package app.viewcontroller

import android.content.Intent

internal class ActivityResultCoroutine(
    private val controller: HyprMXBaseViewController,
    private val requestCode: Int,
    private val resultCode: Int,
    private val data: Intent?
) {
    suspend operator fun invoke() {
        controller.imageCapturer.processActivityResult(controller.activity.applicationContext, requestCode, resultCode, data, controller)
    }
}
