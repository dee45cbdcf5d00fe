package app.media

import android.os.Build

object VersionCheck {
    /**
     * The SDK needs Android 9 (API 28) or newer.
     */
    fun isBelowMinimumApi(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.P
}
