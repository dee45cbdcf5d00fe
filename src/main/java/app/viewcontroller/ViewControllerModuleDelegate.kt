/*
 * Exposes a wrapped ForwardingAppModule as an AdModule and adds createPresenter, which builds the
 * view controller for the module's current ad. Every property here is read on the wrapped module,
 * and currentAd is also written there. The factory methods hand their arguments on unchanged and
 * return the module's result. createPresenter pulls the ad, its type and all shared services from
 * the module at call time, so it sees whatever the module holds then, and it builds a new
 * controller on every call.
 */
package app.viewcontroller

import android.content.Context
import android.os.Bundle
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.activity.HyprMXBaseViewControllerListener
import app.controller.ForwardingAppModule
import app.controller.AdModule
import app.controller.StorageHelper
import app.device.ClientErrorController
import app.device.SdkConfigurator
import app.device.ExtendedDeviceInfo
import app.initialization.CoreJsUpgrader
import app.initialization.InitializationController
import app.media.ImageCacheManager
import app.media.ImageSaveController
import app.media.InternetConnectionDialog
import app.placement.PlacementManager
import app.presentation.PresentationRegistry
import app.presentation.PresentationController
import app.presentation.ViewModel
import app.webview.WebViewFactory
import app.fullscreen.FullScreenSharedConnector
import app.controller.ApplicationModule
import local.storage.SharedValueBridge
import app.network.NetworkConnectionMonitor
import app.network.NetworkController
import app.measurement.AdContainer
import app.power.PowerSaveModeListener
import app.model.Ad
import app.model.RequiredInformationType
import app.model.UiComponents
import app.model.WebTrafficAd
import app.bidding.BiddingController
import app.consent.ConsentController
import app.javascript.JsEngine
import kotlinx.coroutines.CoroutineScope

/**
 * AdModule members not overridden in this class are forwarded to viewControllerModule through
 * Kotlin interface delegation, so the explicit overrides below and the delegated members all end
 * up on the same module object.
 */
class ViewControllerModuleDelegate(
    private val viewControllerModule: ForwardingAppModule
) : AdModule by viewControllerModule {

    /**
     * None of these getters stores a value; each reads the module on every access, so a service
     * the module swaps later shows up here on the next read without rebuilding this delegate.
     */
    override val storePictureManager: ImageSaveController
        get() = viewControllerModule.storePictureManager

    override val webViewFactory: WebViewFactory
        get() = viewControllerModule.webViewFactory

    override val imageCacheManager: ImageCacheManager
        get() = viewControllerModule.imageCacheManager

    override val networkConnectionMonitor: NetworkConnectionMonitor
        get() = viewControllerModule.networkConnectionMonitor

    override val networkController: NetworkController
        get() = viewControllerModule.networkController

    override val storageHelper: StorageHelper
        get() = viewControllerModule.storageHelper

    /**
     * Used in createPresenter only for ThankYouViewController, where it goes in under the
     * parameter name clientErrorController.
     */
    override val errorCaptureController: ClientErrorController
        get() = viewControllerModule.errorCaptureController

    override val eventController: SdkConfigurator
        get() = viewControllerModule.eventController

    /**
     * Passed only to WebTrafficController in createPresenter; the thank-you path does not use it.
     */
    override val distributorId: String
        get() = viewControllerModule.distributorId

    override val consentController: ConsentController
        get() = viewControllerModule.consentController

    override val powerSaveModeListener: PowerSaveModeListener
        get() = viewControllerModule.powerSaveModeListener

    override val presenterFactory: PresentationRegistry
        get() = viewControllerModule.presenterFactory

    override val ad: Ad
        get() = viewControllerModule.ad

    override val initializationController: InitializationController
        get() = viewControllerModule.initializationController

    override val parameterController: ExtendedDeviceInfo
        get() = viewControllerModule.parameterController

    /**
     * The same scope object is handed to whichever controller createPresenter builds, so every
     * controller from this delegate shares it.
     */
    override val scope: CoroutineScope
        get() = viewControllerModule.scope

    /**
     * The setter writes through to the module, so a later createPresenter call passes the new
     * value as adContainer; a null value is forwarded as is, since the type allows it.
     */
    override var currentAd: AdContainer?
        get() = viewControllerModule.currentAd
        set(value) {
            viewControllerModule.currentAd = value
        }

    override val applicationContext: Context
        get() = viewControllerModule.applicationContext

    override val jsEngine: JsEngine
        get() = viewControllerModule.jsEngine

    /**
     * The result comes straight from the module; this delegate adds no listener or scope of its
     * own.
     */
    override fun createUiController(
        activityResultListener: PresentationController,
        uiComponents: UiComponents
    ): ViewControllerDependencies {
        return viewControllerModule.createUiController(activityResultListener, uiComponents)
    }

    override val activityResultListener: PresentationController
        get() = viewControllerModule.activityResultListener

    override val eventPublisher: ViewModel
        get() = viewControllerModule.eventPublisher

    override val preferenceController: SharedValueBridge
        get() = viewControllerModule.preferenceController

    override val internetConnectionDialog: InternetConnectionDialog
        get() = viewControllerModule.internetConnectionDialog

    override val fullScreenSharedConnector: FullScreenSharedConnector
        get() = viewControllerModule.fullScreenSharedConnector

    override val placementController: PlacementManager
        get() = viewControllerModule.placementController

    override val biddingController: BiddingController
        get() = viewControllerModule.biddingController

    override val updateController: CoreJsUpgrader
        get() = viewControllerModule.updateController

    /**
     * The module's factory returns another ViewControllerModuleDelegate built from the given
     * arguments; this delegate's own ad and connectors take no part unless the caller passes them
     * in.
     */
    override fun createAdPresenter(
        applicationModule: ApplicationModule,
        ad: Ad,
        activityResultListener: PresentationController,
        eventPublisher: ViewModel,
        fullScreenSharedConnector: FullScreenSharedConnector
    ): ViewControllerModuleDelegate {
        return viewControllerModule.createAdPresenter(
            applicationModule,
            ad,
            activityResultListener,
            eventPublisher,
            fullScreenSharedConnector
        )
    }

    /**
     * requiredInformation is passed through as is; its elements are not checked here.
     */
    override fun createRequiredInformationView(
        activityResultListener: PresentationController,
        imageCacheManager: ImageCacheManager,
        uiComponents: UiComponents,
        requiredInformation: List<RequiredInformationType>
    ): ViewControllerParams {
        return viewControllerModule.createRequiredInformationView(
            activityResultListener,
            imageCacheManager,
            uiComponents,
            requiredInformation
        )
    }

    /**
     * Creates the view controller for the current ad: a [WebTrafficController] for
     * "web_traffic" ads, a [ThankYouViewController] for all others.
     * @param activity The activity that is launching the view controller.
     * @param savedInstanceState The saved instance state of the activity.
     * @param viewControllerListener The listener passed on to the view controller.
     * @return The view controller that presents the given ad.
     */
    fun createPresenter(
        activity: HyprMXOfferViewerActivity,
        savedInstanceState: Bundle?,
        viewControllerListener: HyprMXBaseViewControllerListener
    ): HyprMXBaseViewController {
        // The comparison is exact and case-sensitive, so a type of "Web_Traffic" or one with
        // spaces builds a ThankYouViewController; the type is read from the module's ad on each
        // call.
        return if (viewControllerModule.ad.type == "web_traffic") {
            // The as cast requires that an ad with type "web_traffic" really is a WebTrafficAd;
            // otherwise it throws ClassCastException before any controller exists. This branch
            // alone also receives distributorId, eventController and imageCacheManager, and it
            // takes the saved state under the name bundle.
            WebTrafficController(
                activity = activity,
                bundle = savedInstanceState,
                distributorId = viewControllerModule.distributorId,
                ad = viewControllerModule.ad as WebTrafficAd,
                viewControllerListener = viewControllerListener,
                eventController = viewControllerModule.eventController,
                imageCacheManager = viewControllerModule.imageCacheManager,
                webViewFactory = viewControllerModule.webViewFactory,
                activityResultListener = viewControllerModule.activityResultListener,
                adContainer = viewControllerModule.currentAd,
                powerSaveMode = viewControllerModule.powerSaveModeListener,
                scope = viewControllerModule.scope,
                networkConnectionMonitor = viewControllerModule.networkConnectionMonitor,
                internetConnectionDialog = viewControllerModule.internetConnectionDialog,
                eventPublisher = viewControllerModule.eventPublisher,
                fullScreenSharedConnector = viewControllerModule.fullScreenSharedConnector
            )
        } else {
            // This branch takes the ad as a plain Ad with no cast and adds the error capture
            // controller. The listener, container, power-save listener, scope, network monitor,
            // dialog, publisher and connector match the other branch.
            ThankYouViewController(
                activity = activity,
                savedInstanceState = savedInstanceState,
                ad = viewControllerModule.ad,
                hyprMXBaseViewControllerListener = viewControllerListener,
                webViewFactory = viewControllerModule.webViewFactory,
                clientErrorController = viewControllerModule.errorCaptureController,
                activityResultListener = viewControllerModule.activityResultListener,
                adContainer = viewControllerModule.currentAd,
                powerSaveMode = viewControllerModule.powerSaveModeListener,
                scope = viewControllerModule.scope,
                networkConnectionMonitor = viewControllerModule.networkConnectionMonitor,
                internetConnectionDialog = viewControllerModule.internetConnectionDialog,
                eventPublisher = viewControllerModule.eventPublisher,
                fullScreenSharedConnector = viewControllerModule.fullScreenSharedConnector
            )
        }
    }
}
