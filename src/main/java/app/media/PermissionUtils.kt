package app.media

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * The answer for one runtime permission, as sent back to the JS view model.
 */
class PermissionResult(val permission: String, val granted: Boolean)

object PermissionUtils {
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
