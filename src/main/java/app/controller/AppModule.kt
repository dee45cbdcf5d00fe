package app.controller

import android.content.Context
import android.os.PowerManager
import app.ad.CurrentAd
import app.audio.AudioEventPublisher
import app.audio.AudioEventPublisherImpl
import app.audio.AudioEventPublisherShared
import app.audio.AudioEventPublisherSharedImpl
import app.audio.AudioManager
import app.bidding.BiddingController
import app.bidding.createBiddingController
import app.consent.ConsentController
import app.consent.ConsentControllerImpl
import app.device.ClientErrorController
import app.device.ControllerFactory
import app.device.ExtendedDeviceInfo
import app.device.ExtendedDeviceInfoImpl
import app.device.createEventController
import app.fullscreen.FullScreenSharedConnector
import app.initialization.CoreJsUpgrader
import app.initialization.InitializationController
import app.initialization.InitializationControllerImpl
import app.js.JsEngine
import app.js.createJsEngine
import app.media.ConnectionInfo
import app.media.ConsoleLog
import app.media.ConsoleLogImpl
import app.media.ImageCacheManager
import app.media.ImageSaveController
import app.media.NativeTimerManager
import app.media.NativeTimerManagerImpl
import app.presentation.PresentationController
import app.media.createConnectionInfo
import app.model.Ad
import app.model.RequiredInformationType
import app.model.UiComponents
import app.network.JsNetworkController
import app.network.JsNetworkControllerImpl
import app.network.NetworkController
import app.network.createNetworkConnectionMonitor
import app.placement.PlacementManager
import app.placement.PlacementManagerImpl
import app.power.PowerSaveModeListener
import app.power.createPowerSaveModeListener
import app.presenter.ActivityResultListener
import app.presenter.AdActivityResultListener
import app.presenter.EventPublisher
import app.presenter.PresenterFactory
import app.presenter.PresenterFactoryImpl
import app.tracking.VideoTrackingDelegateImpl
import app.viewcontroller.ViewControllerDependencies
import app.viewcontroller.ViewControllerModuleDelegate
import app.viewcontroller.ViewControllerParams
import app.webview.WebViewFactory
import local.storage.LocalStorageBridge
import local.storage.SharedValueBridge
import local.storage.SharedValueController
import preload.cache.PreloadController
import preload.cache.PreloadControllerInterface
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.plus

/**
 * Holds the application-wide dependencies of the SDK.
 */
class AppModule: ApplicationModule {
    /**
     * Application context given by the caller; every controller created by the second constructor
     * receives this same instance.
     */
    private val applicationContext: Context
    override fun getImageCacheManager(): ImageCacheManager = this.imageCacheManager
    /**
     * Replaces the ad that getCurrentAd returns; passing null clears it.
     */
    override fun setCurrentAd(ad: CurrentAd?) {
        currentAd = ad
    }
    override fun getCurrentAd(): CurrentAd? = this.currentAd
    override fun getStorePictureManager(): ImageSaveController = this.storePictureManager
    override fun getWebViewFactory(): WebViewFactory = this.webViewFactory
    override fun getNetworkController(): NetworkController = this.networkController
    override fun getStorageHelper(): StorageHelper = this.storageHelper
    override fun getErrorCaptureController(): ClientErrorController = this.errorCaptureController
    override fun getEventController(): ControllerFactory = this.eventController
    override fun getDistributorId(): String = this.distributorId
    override fun getConsentController(): ConsentController = this.consentController
    override fun getPowerSaveModeListener(): PowerSaveModeListener = this.powerSaveModeListener
    override fun getPresenterFactory(): PresenterFactory = this.presenterFactory
    override fun getInitializationController(): InitializationController = this.initializationController
    override fun getParameterController(): ExtendedDeviceInfo = this.parameterController
    override fun getScope(): CoroutineScope = this.scope
    override fun getContext(): Context = this.applicationContext
    override fun getJsEngine(): JsEngine = this.jsEngine
    override fun getPreferenceController(): SharedValueBridge = this.preferenceController
    override fun getPlacementController(): PlacementManager = this.placementController
    override fun getBiddingController(): BiddingController = this.biddingController
    override fun getUpdateController(): CoreJsUpgrader = this.updateController
    private val distributorId: String
    private val scope: CoroutineScope
    private val networkController: NetworkController
    private val jsEngine: JsEngine
    private val errorCaptureController: ClientErrorController
    private val powerSaveModeListener: PowerSaveModeListener
    private val initializationController: InitializationController
    private val preferenceController: SharedValueBridge
    private val consentController: ConsentController
    private val storageHelper: StorageHelper
    private val eventController: ControllerFactory
    private val placementController: PlacementManager
    private val parameterController: ExtendedDeviceInfo
    private val imageCacheManager: ImageCacheManager
    private val updateController: CoreJsUpgrader
    private var currentAd: CurrentAd?
    private val storePictureManager: ImageSaveController
    private val biddingController: BiddingController
    private val presenterFactory: PresenterFactory
    private val webViewFactory: WebViewFactory

    /**
     * Stores the given instances as they are and creates nothing; currentAd may start non-null
     * here. The remaining parameters are not kept.
     */
    constructor(
        applicationContext: Context,
        distributorId: String,
        scope: CoroutineScope,
        networkController: NetworkController,
        connectionInfo: ConnectionInfo,
        jsEngine: JsEngine,
        errorCaptureController: ClientErrorController,
        powerSaveModeListener: PowerSaveModeListener,
        initializationController: InitializationController,
        preferenceController: SharedValueBridge,
        consentController: ConsentController,
        storageHelper: StorageHelper,
        localStorageController: LocalStorageBridge,
        eventController: ControllerFactory,
        placementController: PlacementManager,
        parameterController: ExtendedDeviceInfo,
        audioManagerShared: AudioEventPublisherShared,
        audioManager: AudioManager,
        imageCacheManager: ImageCacheManager,
        preloadController: PreloadControllerInterface,
        updateController: CoreJsUpgrader,
        currentAd: CurrentAd?,
        storePictureManager: ImageSaveController,
        consoleLog: ConsoleLog,
        timerController: NativeTimerManager,
        jsNetworkController: JsNetworkController,
        biddingController: BiddingController,
        presenterFactory: PresenterFactory,
        webViewFactory: WebViewFactory,
        audioEventPublisher: AudioEventPublisher
    ) {
        this.applicationContext = applicationContext
        this.distributorId = distributorId
        this.scope = scope
        this.networkController = networkController
        this.jsEngine = jsEngine
        this.errorCaptureController = errorCaptureController
        this.powerSaveModeListener = powerSaveModeListener
        this.initializationController = initializationController
        this.preferenceController = preferenceController
        this.consentController = consentController
        this.storageHelper = storageHelper
        this.eventController = eventController
        this.placementController = placementController
        this.parameterController = parameterController
        this.imageCacheManager = imageCacheManager
        this.updateController = updateController
        this.currentAd = currentAd
        this.storePictureManager = storePictureManager
        this.biddingController = biddingController
        this.presenterFactory = presenterFactory
        this.webViewFactory = webViewFactory
    }

    /**
     * Creates all dependencies for the given context and distributor id.
     * Dependencies that this module does not expose are created here but not kept.
     */
    constructor(applicationContext: Context, distributorId: String) {
        this.applicationContext = applicationContext
        this.distributorId = distributorId
        // MainScope uses a SupervisorJob and Dispatchers.Main, so one failing child does not
        // cancel the others, and work runs on the main thread unless a controller switches
        // dispatcher. The name shows up in coroutine debugging output.
        this.scope = MainScope() + CoroutineName("HyprMXController")
        this.networkController = NetworkController(applicationContext)
        // Must exist before parameterController, which takes it.
        val connectionInfo = createConnectionInfo(applicationContext)
        // A single engine is shared by every controller below, so it must be created before all of
        // them.
        val jsEngine = createJsEngine()
        this.jsEngine = jsEngine
        // Must be assigned before the initialization, event and update controllers, which read
        // this property.
        this.errorCaptureController = ClientErrorController(jsEngine)
        // The cast throws if the platform returns no PowerManager, so module creation fails there
        // rather than later.
        this.powerSaveModeListener = createPowerSaveModeListener(
            applicationContext,
            applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager,
            scope
        )
        this.initializationController = InitializationControllerImpl(
            jsEngine,
            errorCaptureController,
            applicationContext,
            scope
        )
        this.preferenceController = SharedValueController(
            applicationContext,
            jsEngine,
            scope
        )
        this.consentController = ConsentControllerImpl(
            jsEngine,
            scope
        )
        // Must precede updateController, which takes it.
        this.storageHelper = StorageHelperImpl(applicationContext)
        val localStorageController = LocalStorageBridge(
            applicationContext,
            jsEngine
        )
        // Needs errorCaptureController and networkController to be assigned already.
        this.eventController = createEventController(
            jsEngine,
            errorCaptureController,
            networkController
        )
        this.placementController = PlacementManagerImpl(
            jsEngine
        )
        // Reads powerSaveModeListener, so it must stay after that assignment.
        this.parameterController = ExtendedDeviceInfoImpl(
            applicationContext,
            jsEngine,
            powerSaveModeListener,
            connectionInfo,
            scope
        )
        // Created first because audioManager takes it.
        val audioManagerShared = AudioEventPublisherSharedImpl(jsEngine)
        val audioManager = AudioManager(
            applicationContext,
            audioManagerShared,
            jsEngine
        )
        // Must precede preloadController, which takes it.
        this.imageCacheManager = ImageCacheManager(
            applicationContext,
            networkController
        )
        // Reaches the rest of the module only through webViewFactory.
        val preloadController = PreloadController(
            jsEngine,
            imageCacheManager,
            applicationContext,
            scope
        )
        this.updateController = CoreJsUpgrader(
            networkController,
            storageHelper,
            errorCaptureController
        )
        // A freshly built module starts with no current ad.
        this.currentAd = null
        this.storePictureManager = ImageSaveController(
            applicationContext,
            networkController
        )
        val consoleLog = ConsoleLogImpl(jsEngine)
        val timerController = NativeTimerManagerImpl(
            jsEngine,
            scope
        )
        val jsNetworkController = JsNetworkControllerImpl(networkController, jsEngine, scope)
        this.biddingController = createBiddingController(jsEngine)
        this.presenterFactory = PresenterFactoryImpl(
            jsEngine,
            scope
        )
        // Must stay after preloadController is built.
        this.webViewFactory = WebViewFactory(
            applicationContext,
            preloadController
        )
        val audioEventPublisher = AudioEventPublisherImpl(
            jsEngine,
            scope
        )
    }

    /**
     * Passes the module-wide scope, so coroutines started with it live as long as this module, not
     * as long as the view.
     */
    override fun createUiController(activityResultListener: ActivityResultListener, uiComponents: UiComponents): ViewControllerDependencies {
        return ViewControllerDependencies(
            activityResultListener,
            uiComponents,
            scope,
        )
    }

    /**
     * Wraps the applicationModule argument rather than this. Every call builds a new connection
     * dialog, network monitor and tracking delegate, so none of them is shared between ads.
     */
    override fun createAdPresenter(
        applicationModule: ApplicationModule,
        ad: Ad,
        activityResultListener: AdActivityResultListener,
        eventPublisher: EventPublisher,
        fullScreenSharedConnector: FullScreenSharedConnector,
    ): ViewControllerModuleDelegate {
        return ViewControllerModuleDelegate(
            ForwardingAppModule(
                applicationModule,
                ad = ad,
                activityResultListener = activityResultListener,
                internetConnectionDialog = PresentationController(),
                networkConnectionMonitor = createNetworkConnectionMonitor(applicationModule.getContext()),
                videoTrackingDelegate = VideoTrackingDelegateImpl(),
                eventPublisher = eventPublisher,
                fullScreenSharedConnector = fullScreenSharedConnector
            )
        )
    }

    /**
     * Uses the image cache passed in, not necessarily this module's own.
     */
    override fun createRequiredInformationView(
        activityResultListener: ActivityResultListener,
        imageCacheManager: ImageCacheManager,
        uiComponents: UiComponents,
        requiredInformation: List<RequiredInformationType>
    ): ViewControllerParams {
        return ViewControllerParams(
            activityResultListener,
            imageCacheManager,
            uiComponents,
            requiredInformation,
            scope,
        )
    }
}
