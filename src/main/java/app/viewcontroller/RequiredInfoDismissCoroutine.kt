/*
 * Suspending action that dismisses the ad through the presentation controller, passing the stored
 * flag.
 */
package app.viewcontroller

internal class RequiredInfoDismissCoroutine(private val controller: RequiredInfoController, private val value: Boolean) {
    suspend operator fun invoke() {
        controller.activityResultListener.dismissAd(value)
    }
}
