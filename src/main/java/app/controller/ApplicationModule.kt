/*
 * Declares the application-wide container: read-only services, two mutable slots for the current
 * ad container and the measurement session, and factories that build a view controller's
 * dependencies, an ad's presenter delegate and the required-information view's parameters.
 * Implementations supply every member, and the per-ad AdModule extends this contract.
 */
package app.controller

import android.content.Context
import app.bidding.BiddingController
import app.consent.ConsentController
import app.device.ClientErrorController
import app.device.ExtendedDeviceInfo
import app.device.SdkConfigurator
import app.fullscreen.FullScreenSharedConnector
import app.initialization.CoreJsUpgrader
import app.initialization.InitializationController
import app.javascript.JsEngine
import app.measurement.AdContainer
import app.media.ImageCacheManager
import app.media.ImageSaveController
import app.model.Ad
import app.model.RequiredInformationType
import app.model.UiComponents
import app.network.NetworkController
import app.openmeasurement.OmSdkSession
import app.placement.PlacementManager
import app.power.PowerSaveModeListener
import app.presentation.PresentationController
import app.presentation.PresentationRegistry
import app.presentation.ViewModel
import app.services.SharedServices
import app.viewcontroller.ViewControllerDependencies
import app.viewcontroller.ViewControllerModuleDelegate
import app.viewcontroller.ViewControllerParams
import app.webview.WebViewFactory
import kotlinx.coroutines.CoroutineScope
import local.storage.SharedValueBridge

/**
 * The SDK's application-wide services, shared by every ad.
 */
interface ApplicationModule {
    val applicationContext: Context
    val distributorId: String
    val scope: CoroutineScope
    val jsEngine: JsEngine
    val networkController: NetworkController
    val errorCaptureController: ClientErrorController
    val powerSaveModeListener: PowerSaveModeListener
    val initializationController: InitializationController
    val preferenceController: SharedValueBridge
    val consentController: ConsentController
    val storageHelper: StorageHelper
    /**
     * Several names differ from their types: eventController is an SdkConfigurator,
     * parameterController an ExtendedDeviceInfo, updateController a CoreJsUpgrader and
     * presenterFactory a PresentationRegistry, so go by the type.
     */
    val eventController: SdkConfigurator
    val placementController: PlacementManager
    val parameterController: ExtendedDeviceInfo
    val imageCacheManager: ImageCacheManager
    val updateController: CoreJsUpgrader
    /**
     * Unlike the services around it, this is a var and nullable, so a reader must handle no
     * container being set.
     */
    var currentAd: AdContainer?
    val storePictureManager: ImageSaveController
    val biddingController: BiddingController
    val presenterFactory: PresentationRegistry
    val webViewFactory: WebViewFactory
    /**
     * Also nullable and replaceable, so a read may find no session.
     */
    var omSdkSession: OmSdkSession?
    val sharedServices: SharedServices

    fun createUiController(
        activityResultListener: PresentationController,
        uiComponents: UiComponents
    ): ViewControllerDependencies

    /**
     * Gets an ApplicationModule as an argument besides being one. It also takes the ad, its result
     * listener, its view model and its shared connector, all of which are among what an AdModule
     * holds.
     */
    fun createAdPresenter(
        applicationModule: ApplicationModule,
        ad: Ad,
        activityResultListener: PresentationController,
        eventPublisher: ViewModel,
        fullScreenSharedConnector: FullScreenSharedConnector,
    ): ViewControllerModuleDelegate

    /**
     * Takes the list of required information types along with the image cache and UI components,
     * and returns view parameters rather than a controller.
     */
    fun createRequiredInformationView(
        activityResultListener: PresentationController,
        imageCacheManager: ImageCacheManager,
        uiComponents: UiComponents,
        requiredInformation: List<RequiredInformationType>
    ): ViewControllerParams
}
