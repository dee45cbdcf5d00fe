/*
 * Reports only the first back press: the first call sets finished on activity.presenter and sends
 * backPressed, and later calls, or a null presenter, do nothing.
 */
package overlay.session

import androidx.activity.OnBackPressedCallback
import com.hyprmx.android.sdk.overlay.HyprMXBrowserActivity

class BackPressCallback(private val activity: HyprMXBrowserActivity) : (OnBackPressedCallback) -> Unit {

    override fun invoke(callback: OnBackPressedCallback) {
        // checking if this is the first back press
        activity.presenter?.takeIf {
            !it.finished
        }?.apply {
            finished = true
            backPressed()
        }
    }
}
