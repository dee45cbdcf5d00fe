/*
 * Suspending task that records the completion flag on the presenter and, when finished, clears the
 * header so it shows only the close button in the model's colour.
 */
package app.viewcontroller

import kotlinx.coroutines.CoroutineScope
import app.media.parseColor

class WebTrafficCompletionCoroutine(
    private val presenter: WebTrafficController,
    private val hasFinished: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The state is updated for both true and false; only true changes the header.
        presenter.updateCompletionState(hasFinished)
        if (hasFinished) {
            with(presenter.webTrafficHeaderPresenter) {
                view.hideCountDown()
                view.hideFinishButton()
                view.hideNextButton()
                view.setTitleText("")
                view.hidePageCount()
                view.hideProgressSpinner()
                view.showCloseButton(parseColor(model.closeButtonColor))
            }
        }
    }
}
