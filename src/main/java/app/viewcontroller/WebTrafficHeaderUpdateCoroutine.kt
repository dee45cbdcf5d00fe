/*
 * Suspending task that switches the web traffic header from countdown to next button: it hides the
 * countdown, finish button and spinner, then shows the next button styled from the header model.
 */
package app.viewcontroller

import kotlinx.coroutines.CoroutineScope
import app.media.parseColor

class WebTrafficHeaderUpdateCoroutine(
    private val presenter: WebTrafficController
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        with(presenter.webTrafficHeaderPresenter) {
            view.hideCountDown()
            view.hideFinishButton()
            view.hideProgressSpinner()
            view.showNextButton(
                model.nextButtonText,
                parseColor(model.nextButtonColor),
                parseColor(model.nextButtonTextColor),
                model.nextButtonWidth,
                model.nextButtonHeight
            )
        }
    }
}
