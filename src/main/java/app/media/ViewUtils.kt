package app.media

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.view.View

/** dp to pixels on this context's screen. */
fun Int.dpToPx(context: Context): Int = (this * context.resources.displayMetrics.density + 0.5f).toInt()

/** pixels to dp on this context's screen. */
fun pxToDp(px: Int, context: Context): Float = px / context.resources.displayMetrics.density

/** A colour string with or without the leading '#', e.g. "FF0000" or "#80FF0000". */
fun parseColor(color: String): Int = Color.parseColor(if (color.startsWith("#")) color else "#$color")

/** The fixed orientation matching how the activity is shown now. */
fun getCurrentOrientation(activity: Activity): Int =
    if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

/** Pads the view by the window insets of the given types whenever they change. */
fun applyWindowInsetsToViews(view: View, typeMask: Int) {
    view.setOnApplyWindowInsetsListener { v, insets ->
        val padding = insets.getInsets(typeMask)
        v.setPadding(padding.left, padding.top, padding.right, padding.bottom)
        insets
    }
}
