/*
 * Cancels required info by dismissing the ad with a false flag.
 */
package app.presentation

internal class RequiredInfoCancelCoroutine (
    private val presenter: PresentationController
) {
    suspend fun execute() {
        presenter.dismissAd(false)
    }
}
