/*
 * Hands one activity result to processActivityResult on activity.imageChooser, with
 * activity.presenter cast to ImageCaptureInterface as the callback; the cast throws if the
 * presenter does not implement it.
 */
package overlay.session

import android.content.Intent
import com.hyprmx.android.sdk.overlay.HyprMXBrowserActivity

class ActivityResultJob(
    private val activity:HyprMXBrowserActivity,
    private val requestCode: Int,
    private val resultCode: Int,
    private val data: Intent?
) {
    suspend fun execute() {
        activity.imageChooser.processActivityResult(activity, requestCode, resultCode, data, activity.presenter as ImageCaptureInterface)
    }
}
