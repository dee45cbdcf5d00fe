/*
 * Swaps the header's close, countdown, next and spinner views for the finish button. The button's
 * text, location and size come from the header model, and its colors are parsed from the model's
 * color strings.
 */
package app.viewcontroller

import app.media.parseColor

internal suspend fun WebTrafficController.showFinishButtonCoroutine() {
    with(webTrafficHeaderPresenter) {
        view.hideCloseButton()
        view.hideCountDown()
        view.hideNextButton()
        view.hideProgressSpinner()
        view.showFinishButton(
            model.finishButtonText,
            parseColor(model.finishButtonTextColor),
            parseColor(model.finishButtonColor),
            model.finishButtonLocation,
            model.finishButtonSize
        )
    }
}
