package app.controller

import app.fullscreen.FullScreenSharedConnector
import app.fullscreen.SharedConnector
import app.media.InternetConnectionDialog
import app.model.Ad
import app.network.NetworkConnectionMonitor
import app.presenter.AdActivityResultListener
import app.presenter.BaseEventPublisher
import app.presenter.EventPublisher
import app.tracking.VideoTrackingDelegate

/**
 * Delegates all [ApplicationModule] members to the given module and adds the dependencies of a single ad.
 */
class ForwardingAppModule(
    applicationModule: ApplicationModule,
    override val ad: Ad,
    override val activityResultListener: AdActivityResultListener,
    override val internetConnectionDialog: InternetConnectionDialog,
    override val networkConnectionMonitor: NetworkConnectionMonitor,
    videoTrackingDelegate: VideoTrackingDelegate,
    eventPublisher: EventPublisher,
    fullScreenSharedConnector: FullScreenSharedConnector
) :
    AdModule,
    ApplicationModule by applicationModule {
    /**
     * Exposed as the wider type that AdModule declares, while the constructor takes the narrower
     * EventPublisher.
     */
    override val eventPublisher: BaseEventPublisher = eventPublisher
    /**
     * Widened from the constructor's FullScreenSharedConnector to SharedConnector as AdModule
     * requires.
     */
    override val fullScreenSharedConnector: SharedConnector = fullScreenSharedConnector
}
