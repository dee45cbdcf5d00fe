/*
 * Parses permissionScope as a JSON array of permission names and requests them all for the
 * controller's activity.
 */
package app.viewcontroller

import androidx.core.app.ActivityCompat

import org.json.JSONArray

internal class RequestPermissionsCoroutine(
    private val permissionScope: String,
    private val controller: HyprMXBaseViewController,
    private val requestCode: Int
) {
    suspend operator fun invoke() {
        // Malformed JSON throws JSONException. For example, '["a","b"]' yields two requested
        // permissions.
        val permissionsJSONArray = JSONArray(permissionScope)
        val requestPermissions = mutableListOf<String>()
        for (i in 0 until permissionsJSONArray.length()) {
            requestPermissions.add(permissionsJSONArray.getString(i))
        }
        // The outcome arrives through the activity's permission-result callback, tagged with
        // requestCode.
        ActivityCompat.requestPermissions(controller.activity, requestPermissions.toTypedArray(), requestCode)
    }
}
