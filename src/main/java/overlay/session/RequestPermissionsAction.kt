/*
 * Requests the runtime permissions listed in a JSON array string through the presenter's activity.
 * It passes requestCode so the permission result can be matched to this request.
 */
package overlay.session

import androidx.core.app.ActivityCompat
import com.hyprmx.android.sdk.overlay.HyprMXBrowserActivity
import org.json.JSONArray

class RequestPermissionsAction(
    private val controller: OverlayPresenter,
    private val permissionsJson: String,
    private val requestCode: Int
) {
    suspend operator fun invoke() {
        controller.activity?.let {
            // The string is parsed only when an activity is present, and a malformed string throws
            // JSONException. For example, the array ["a","b"] becomes a two-element array with its
            // order kept.
            val jsonArray = JSONArray(permissionsJson)
            val permissionsArray = Array(jsonArray.length(), init = {
                jsonArray.getString(it)
            })
            ActivityCompat.requestPermissions(
                (it as HyprMXBrowserActivity),
                permissionsArray,
                requestCode
            )
        }
    }
}
