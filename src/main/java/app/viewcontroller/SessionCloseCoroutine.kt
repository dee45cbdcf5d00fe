/*
 * Closes an ad session in order: it closes the shared connector, marks the controller stopped,
 * finishes and drops any om session, then finishes the activity.
 */
package app.viewcontroller

class SessionCloseCoroutine(private val controller: HyprMXBaseViewController) {
    suspend operator fun invoke() {
        controller.fullScreenSharedConnector.close()
        controller.isStopped = true
        controller.adContainer?.apply {
            omSession?.adSession?.finish()
            omSession?.adSession = null
            omSession = null
        }
        controller.activity.finish()
    }
}
