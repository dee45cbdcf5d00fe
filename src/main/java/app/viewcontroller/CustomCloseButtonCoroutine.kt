/*
 * Adds or removes a one-dp close target in the top-right corner of the presenter's layout, found
 * again later by its fixed view id. When enabled, it adds the view once and registers it with the
 * ad container's OMID session as a friendly obstruction. When disabled, it removes the view and
 * unregisters that obstruction. An IllegalArgumentException from either OMID call is logged, not
 * thrown, so the view change itself still stands.
 */
package app.viewcontroller

import kotlinx.coroutines.CoroutineScope
import android.view.View
import android.widget.RelativeLayout
import app.media.dpToPx
import app.resources.R
import com.hyprmx.android.sdk.utility.HyprMXLog

class CustomCloseButtonCoroutine(
    private val presenter: HyprMXBaseViewController,
    private val enabled: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (enabled) {
            // The id lookup keeps repeated enable calls from stacking duplicate views or
            // registering a second obstruction.
            val existingView = presenter.layout.findViewById<View>(R.id.customCloseButton)
            if (existingView != null) {
                HyprMXLog.d("Custom close already enabled.")
                return
            }

            // The view has no content of its own; its only behavior is forwarding clicks to
            // onCloseClicked while the ad is closable.
            val closeView = View(presenter.activity).apply {
                id = R.id.customCloseButton
                setOnClickListener {
                    // Clicks are dropped while presenter.closable is false, so the view can be in
                    // place before the ad may be closed.
                    if (presenter.closable) presenter.fullScreenSharedConnector.onCloseClicked()
                }
            }
            // The target is 1 dp square, converted to pixels using the activity's base context.
            val params = RelativeLayout.LayoutParams(
                1.dpToPx(
                    presenter.activity.baseContext
                ), 1.dpToPx(
                    presenter.activity.baseContext
                )
            )
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            // Margins of 15 dp from the top and right inset the target from the corner.
            params.setMargins(
                0,
                15.dpToPx(presenter.activity),
                15.dpToPx(presenter.activity),
                0
            )
            presenter.layout.addView(closeView, params)

            // attempt to register view with OMID
            presenter.adContainer?.let { adContainer ->
                try {
                    adContainer.omSession?.run {
                        try {
                            adSession?.addFriendlyObstruction(closeView)
                        } catch (e: IllegalArgumentException) {
                            HyprMXLog.e("Error registering obstruction with error msg - ${e.localizedMessage}")
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    HyprMXLog.e("Error registering obstruction with error msg - ${e.localizedMessage}")
                }
            }
        } else {
            // Disabling when no custom close view exists does nothing, including no OMID call.
            val customCloseView = presenter.layout.findViewById<View>(R.id.customCloseButton)
            if (customCloseView != null) {
                presenter.layout.removeView(customCloseView)

                // remove registered obstruction with OMID
                presenter.adContainer?.let { adContainer ->
                    try {
                        adContainer.omSession?.removeFriendlyObstruction(customCloseView)
                    } catch (e: IllegalArgumentException) {
                        HyprMXLog.e("Error removing registered obstruction with error msg - ${e.localizedMessage}")
                    }
                }
            }
        }
    }
}
