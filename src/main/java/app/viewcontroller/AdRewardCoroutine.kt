/*
 * Runs the reward-and-dismiss step at most once per controller, with isCleanedUp as the guard that
 * stops repeats.
 */
package app.viewcontroller


internal class AdRewardCoroutine(private val controller: HyprMXBaseViewController) {
    suspend operator fun invoke() {
        if (controller.isCleanedUp) return

        // The reward script runs only when the connector allows a reward.
        if (controller.fullScreenSharedConnector.canReward()) {
            controller.activityResultListener.jsEngine.evaluate("HYPRPresentationController.adRewarded();")
        }
        // Dismissal happens whether or not a reward was sent.
        controller.activityResultListener.dismissAd(controller.fullScreenSharedConnector.isDismissed())

        controller.isCleanedUp = true
    }
}
