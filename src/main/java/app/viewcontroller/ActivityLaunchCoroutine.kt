/*
 * Suspending action that has the controller launch an activity from its own activity.
 */
package app.viewcontroller

internal class ActivityLaunchCoroutine(private val controller: HyprMXBaseViewController) {
    suspend operator fun invoke() {
        controller.launchImageChooser(controller.activity)
    }
}
