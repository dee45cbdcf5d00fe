package app.viewcontroller

import app.presentation.ViewModel

/**
 * What the JS core's show calls leave for the activities they start: the presentation of the ad to
 * show and its controller and view model, the required-information form and the no-offers screen.
 */
object ViewControllerState {
    var presentation: ViewControllerModuleDelegate? = null
    var controller: HyprMXBaseViewController? = null
    var viewModel: ViewModel? = null
    var requiredInfoViewController: ViewControllerParams? = null
    var noOffersViewController: ViewControllerDependencies? = null
}
