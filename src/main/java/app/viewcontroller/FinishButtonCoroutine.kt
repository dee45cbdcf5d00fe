package app.viewcontroller

import app.media.ColorParser

internal suspend fun WebTrafficController.showFinishButtonCoroutine() {
    // The other header controls are hidden so only the finish button shows. Its colors are parsed
    // from ad data strings.
    with(webTrafficHeaderPresenter) {
        view.hideCloseButton()
        view.hideCountDown()
        view.hideNextButton()
        view.hideProgressSpinner()
        view.showFinishButton(
            data.finishButtonText,
            ColorParser.parseColor(data.finishButtonTextColor),
            ColorParser.parseColor(data.finishButtonColor),
            data.finishButtonLocation,
            data.finishButtonSize
        )
    }
}
