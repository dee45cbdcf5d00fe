package app.controller

import app.fullscreen.FullScreenSharedConnector
import app.media.InternetConnectionDialog
import app.model.Ad
import app.network.NetworkConnectionMonitor
import app.presentation.PresentationController
import app.presentation.ViewModel

/**
 * The services of one shown ad, on top of the application-wide ones.
 */
interface AdModule : ApplicationModule {
    val ad: Ad
    val activityResultListener: PresentationController
    val internetConnectionDialog: InternetConnectionDialog
    val networkConnectionMonitor: NetworkConnectionMonitor
    val eventPublisher: ViewModel
    val fullScreenSharedConnector: FullScreenSharedConnector
}
