/*
 * Back-press handler for the required-information activity. It flags the back press, tells the
 * JavaScript engine the presentation was cancelled, and finishes the activity.
 */
package app.viewcontroller

import androidx.activity.OnBackPressedCallback


import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity

import kotlinx.coroutines.launch

internal class RequiredInfoBackCallback(private val activity: HyprMXRequiredInformationActivity) : (OnBackPressedCallback) -> Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        activity.isBackPressed = true
        val controller = activity.requiredInfoController
        // The script runs in a coroutine on the controller's scope, so finish() below does not
        // wait for it.
        controller.launch {
            controller.activityResultListener.jsEngine.evaluate(
                "HYPRPresentationController.requiredInfoPresentationCancelled();"
            )
        }
        activity.finish()
    }
}
