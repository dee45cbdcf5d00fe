/*
 * Wraps one view model so view controllers can read its identifier and availability and publish
 * user events to it. Icon taps carry a one-entry map with index and URL taps one with url. The
 * other events carry no payload.
 */
package app.viewcontroller

import app.presentation.ViewModel

/**
 * The view controllers' side of the ad's JavaScript view model: what they ask it and tell it.
 */
class OfferPresenter(private val viewModel: ViewModel) {
    fun viewModelIdentifier(): String = viewModel.identifier

    /**
     * Only a value equal to true counts; null, false or a non-Boolean value gives false.
     */
    fun isAdAvailable(): Boolean = viewModel.getProperty("isAdAvailable") == true

    fun restoreState() {
        viewModel.publishEvent("restoreState", null)
    }

    fun onIconTapped(index: Int) {
        viewModel.publishEvent("onIconTapped", mapOf("index" to index))
    }

    fun onUrlTapped(url: String) {
        viewModel.publishEvent("onUrlTapped", mapOf("url" to url))
    }

    fun onDialogDismissed() {
        viewModel.publishEvent("onDialogDismissed", null)
    }

    fun onNextTapped() {
        viewModel.publishEvent("onNextTapped", null)
    }

    fun onFinishTapped() {
        viewModel.publishEvent("onFinishTapped", null)
    }
}
