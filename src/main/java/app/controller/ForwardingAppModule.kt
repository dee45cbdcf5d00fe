/*
 * Combines an application-wide module with one ad's dependencies. Kotlin class delegation forwards
 * every ApplicationModule member to the wrapped module, while the ad, listener, dialog, monitor,
 * publisher and connector given here are held and exposed through AdModule.
 */
package app.controller

import app.fullscreen.FullScreenSharedConnector
import app.media.InternetConnectionDialog
import app.model.Ad
import app.network.NetworkConnectionMonitor
import app.presentation.PresentationController
import app.presentation.ViewModel

/**
 * Delegates all [ApplicationModule] members to the given module and adds the dependencies of a single ad.
 */
class ForwardingAppModule(
    applicationModule: ApplicationModule,
    override val ad: Ad,
    override val activityResultListener: PresentationController,
    override val internetConnectionDialog: InternetConnectionDialog,
    override val networkConnectionMonitor: NetworkConnectionMonitor,
    eventPublisher: ViewModel,
    fullScreenSharedConnector: FullScreenSharedConnector
) :
    AdModule,
    ApplicationModule by applicationModule {
    override val eventPublisher: ViewModel = eventPublisher
    override val fullScreenSharedConnector: FullScreenSharedConnector = fullScreenSharedConnector
}
