/*
 * Builds and holds the SDK's application-wide object graph. One JavaScript engine, one coroutine
 * scope and one network controller are created first and then handed to each controller that needs
 * them. The public constructor builds the whole graph from a Context and distributor id in
 * dependency order, while the internal constructor accepts the same graph ready-made. The three
 * factory methods build per-screen and per-ad objects that reuse this module's scope, and
 * createAdPresenter layers ad-specific dependencies over a given module through
 * ForwardingAppModule.
 */
package app.controller

import android.content.Context
import android.os.PowerManager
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
import app.device.DeviceInfoProvider
import app.device.ExtendedDeviceInfo
import app.device.SdkConfigurator
import app.fullscreen.FullScreenSharedConnector
import app.initialization.CoreJsUpgrader
import app.initialization.InitializationController
import app.javascript.DefaultJsEngine
import app.javascript.JsEngine
import app.measurement.AdContainer
import app.media.ConnectionInfo
import app.media.ConsoleLog
import app.media.ConsoleLogImpl
import app.media.ImageCacheManager
import app.media.ImageSaveController
import app.media.DefaultInternetConnectionDialog
import app.media.NativeTimerManager
import app.presentation.PresentationController
import app.media.createConnectionInfo
import app.model.Ad
import app.model.RequiredInformationType
import app.model.UiComponents
import app.network.JsNetworkController
import app.network.JsNetworkControllerImpl
import app.network.NetworkController
import app.network.createNetworkConnectionMonitor
import app.openmeasurement.OmSdkSession
import app.placement.PlacementManager
import app.power.PowerSaveModeListener
import app.power.createPowerSaveModeListener
import app.presentation.PresentationRegistry
import app.presentation.ViewModel
import app.services.SharedServices
import app.services.SharedServicesImpl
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
    override val applicationContext: Context
    override val distributorId: String
    /**
     * Handed to every controller built here that takes a scope, and to the objects made by the
     * factory methods, so cancelling it cancels the coroutines all of them launch in it.
     */
    override val scope: CoroutineScope
    override val networkController: NetworkController
    /**
     * A single engine instance shared by the controllers built in the public constructor;
     * ContinuationController, for one, registers itself on it when constructed.
     */
    override val jsEngine: JsEngine
    override val errorCaptureController: ClientErrorController
    override val powerSaveModeListener: PowerSaveModeListener
    override val initializationController: InitializationController
    override val preferenceController: SharedValueBridge
    override val consentController: ConsentController
    override val storageHelper: StorageHelper
    override val eventController: SdkConfigurator
    override val placementController: PlacementManager
    override val parameterController: ExtendedDeviceInfo
    override val imageCacheManager: ImageCacheManager
    override val updateController: CoreJsUpgrader
    /**
     * Mutable so the ad currently shown can be recorded later; the public constructor starts it as
     * null.
     */
    override var currentAd: AdContainer?
    override var omSdkSession: OmSdkSession? = null
    override val sharedServices: SharedServices
    override val storePictureManager: ImageSaveController
    override val biddingController: BiddingController
    override val presenterFactory: PresentationRegistry
    override val webViewFactory: WebViewFactory

    /**
     * Takes every collaborator ready-made, so callers in the same module can supply their own
     * instances; it assigns only the arguments that back properties and stores none of the others.
     */
    internal constructor(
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
        eventController: SdkConfigurator,
        placementController: PlacementManager,
        parameterController: ExtendedDeviceInfo,
        audioManagerShared: AudioEventPublisherShared,
        audioManager: AudioManager,
        imageCacheManager: ImageCacheManager,
        preloadController: PreloadControllerInterface,
        updateController: CoreJsUpgrader,
        currentAd: AdContainer?,
        storePictureManager: ImageSaveController,
        consoleLog: ConsoleLog,
        timerController: NativeTimerManager,
        jsNetworkController: JsNetworkController,
        biddingController: BiddingController,
        presenterFactory: PresentationRegistry,
        webViewFactory: WebViewFactory,
        audioEventPublisher: AudioEventPublisher,
        sharedServices: SharedServices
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
        this.sharedServices = sharedServices
    }

    /**
     * Creates all dependencies for the given context and distributor id.
     * Dependencies that this module does not expose are created here but not kept.
     */
    constructor(applicationContext: Context, distributorId: String) {
        this.applicationContext = applicationContext
        this.distributorId = distributorId
        // MainScope supplies a SupervisorJob with Dispatchers.Main, so work launched here runs on
        // the main thread and one failing child does not cancel its siblings; the name labels
        // these coroutines in debugging output.
        this.scope = MainScope() + CoroutineName("HyprMXController")
        // Created before the controllers that take it (SDK configurator, image cache, core JS
        // upgrader, picture saver and JS network controller), since Kotlin requires a val to be
        // assigned before it is read.
        this.networkController = NetworkController(applicationContext)
        val connectionInfo = createConnectionInfo(applicationContext)
        // Kept in a local as well as the property so that the concrete DefaultJsEngine can be
        // passed to every later constructor.
        val jsEngine = DefaultJsEngine()
        this.jsEngine = jsEngine
        // Built right after the engine because the initialization controller, the SDK configurator
        // and the core JS upgrader all take it.
        this.errorCaptureController = ClientErrorController(jsEngine)
        // Needs the scope from the first step; the resulting listener is later passed to
        // DeviceInfoProvider.
        this.powerSaveModeListener = createPowerSaveModeListener(
            applicationContext,
            applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager,
            scope
        )
        this.initializationController = InitializationController(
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
        // Must exist before CoreJsUpgrader, which receives it together with the network and error
        // controllers.
        this.storageHelper = CoreJsFileStore(applicationContext)
        val localStorageController = LocalStorageBridge(
            applicationContext,
            jsEngine
        )
        this.eventController = ControllerFactory.createSdkConfigurator(
            jsEngine,
            errorCaptureController,
            networkController
        )
        this.placementController = PlacementManager(
            jsEngine
        )
        // Depends on the power listener and the connection info built above, and shares the module
        // scope.
        this.parameterController = DeviceInfoProvider(
            applicationContext,
            jsEngine,
            powerSaveModeListener,
            connectionInfo,
            scope = scope
        )
        val audioManagerShared = AudioEventPublisherSharedImpl(jsEngine)
        val audioManager = AudioManager(
            applicationContext,
            audioManagerShared,
            jsEngine
        )
        // Created before PreloadController, which takes this cache.
        this.imageCacheManager = ImageCacheManager(
            applicationContext,
            networkController
        )
        // Kept only as a local; its one use here is feeding WebViewFactory.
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
        this.currentAd = null
        this.storePictureManager = ImageSaveController(
            applicationContext,
            networkController
        )
        val consoleLog = ConsoleLogImpl(jsEngine)
        val timerController = NativeTimerManager(
            jsEngine,
            scope
        )
        val jsNetworkController = JsNetworkControllerImpl(networkController, jsEngine, scope)
        // Must precede SharedServicesImpl, which takes this bidding controller.
        this.biddingController = createBiddingController(jsEngine)
        // The new ContinuationController registers itself with the engine as
        // NativeContinuationController as soon as it is constructed, so this line also exposes it
        // to JavaScript.
        this.sharedServices = SharedServicesImpl(distributorId, biddingController, ContinuationController(jsEngine))
        this.presenterFactory = PresentationRegistry(
            jsEngine,
            scope
        )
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
     * Pairs the caller's listener and components with this module's scope; a new object is built
     * on every call.
     */
    override fun createUiController(activityResultListener: PresentationController, uiComponents: UiComponents): ViewControllerDependencies {
        return ViewControllerDependencies(
            activityResultListener,
            uiComponents,
            scope,
        )
    }

    /**
     * Wraps the applicationModule argument rather than this. Every call builds a new connection
     * dialog and network monitor, so neither is shared between ads.
     */
    override fun createAdPresenter(
        applicationModule: ApplicationModule,
        ad: Ad,
        activityResultListener: PresentationController,
        eventPublisher: ViewModel,
        fullScreenSharedConnector: FullScreenSharedConnector,
    ): ViewControllerModuleDelegate {
        // The monitor is built from the argument's context. The returned delegate sees one object
        // that answers the ad members directly and every ApplicationModule member through the
        // wrapped module.
        return ViewControllerModuleDelegate(
            ForwardingAppModule(
                applicationModule,
                ad = ad,
                activityResultListener = activityResultListener,
                internetConnectionDialog = DefaultInternetConnectionDialog(),
                networkConnectionMonitor = createNetworkConnectionMonitor(applicationModule.applicationContext),
                eventPublisher = eventPublisher,
                fullScreenSharedConnector = fullScreenSharedConnector
            )
        )
    }

    /**
     * Uses the imageCacheManager argument rather than this module's own cache, and adds this
     * module's scope.
     */
    override fun createRequiredInformationView(
        activityResultListener: PresentationController,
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
