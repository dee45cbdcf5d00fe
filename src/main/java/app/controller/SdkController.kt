package app.controller

import android.content.Context
import com.hyprmx.android.sdk.core.HyprMXState
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.FileNotFoundException
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.suspendCoroutine
import org.json.JSONException
import org.json.JSONObject
import app.activity.ActivityTracker
import app.ad.AdInfo
import app.ad.UiComponents
import app.device.ClientErrorController
import app.device.DefaultDeviceInfoProvider
import app.device.DeviceInfoProvider
import app.device.ExtendedDeviceInfo
import app.events.EventDispatcher
import app.fullscreen.FullScreenSharedConnector
import app.initialization.ControllerHolder
import app.initialization.CoreJsUpgrader
import app.initialization.InitResponse
import app.initialization.InitializationController
import app.initialization.InitializationFailure
import app.initialization.InitializationHandler
import app.initialization.JavascriptUpdate
import app.initialization.PlacementsReceived
import app.initialization.RollbackResult
import app.initialization.RollbackSuccess
import app.javascript.DefaultJsEngine
import app.javascript.JsEngine
import app.media.ErrorType
import app.media.ImageCacheManager
import app.media.ImageSaveController
import app.network.NetworkController
import app.placement.PlacementController
import app.placement.PlacementDelegate
import app.placement.PlacementImpl
import app.placement.PlacementManager
import app.preferences.PreferenceController
import app.presentation.ActivityResultListener
import app.presentation.EventPublisher
import app.presentation.PresentationController
import app.presentation.PresentationDelegate
import app.presentation.PresentationDelegator
import local.storage.SharedValueBridge
import app.presenter.PresenterFactory
import app.services.SharedServices
import app.viewcontroller.ViewControllerDependencies
import app.viewcontroller.ViewControllerModuleDelegate
import app.viewcontroller.ViewControllerParams
import app.webview.Navigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Facade over the ApplicationModule: most members forward to it, and it runs coroutines in the
 * module's scope so launched work shares that scope's lifetime.
 */
class SdkController(
    context: Context,
    distributorId: String,
    applicationModule: ApplicationModule
) : ApplicationModule, ControllerHolder, PlacementDelegate, PresentationDelegator, SharedServices, CoroutineScope {
    val _appModule: ApplicationModule = applicationModule
    val _sharedServices: SharedServices = applicationModule.sharedServices
    val coroutineScope: CoroutineScope = applicationModule.coroutineScopeProvider

    constructor(context: Context, distributorId: String) : this(
        context,
        distributorId,
        AppModule(context.applicationContext, distributorId)
    )

    lateinit var presentationDelegate: PresentationDelegate
    lateinit var coreJS: String
    var cachedVersion: Int? = null
    @JvmField
    var initializationState: HyprMXState = HyprMXState.NOT_INITIALIZED
    /**
     * Weak references, so registering a listener does not keep it alive.
     */
    val listeners: ArrayList<WeakReference<AdEventListener>> = arrayListOf()

    override val sdkComponent: ImageSaveController
        get() = _appModule.sdkComponent
    override val navigator: Navigator
        get() = _appModule.navigator
    override val imageCacheManager: ImageCacheManager
        get() = _appModule.imageCacheManager

    /**
     * The cast to Boolean throws if the script returns anything other than a boolean.
     */
    override fun isAdAvailable(placementName: String): Boolean {
        val promise = _appModule.placementController as PlacementManager
        // The name is quoted as a JSON string so it cannot break out of the script
        val script = "HYPRPlacementController.isAdAvailable(" + JSONObject.quote(placementName) + ")"
        return (promise.jsEngine as DefaultJsEngine).evaluate(script) as Boolean
    }

    override fun createPresenter(
        activityResultListener: PresentationController,
        uiComponents: UiComponents
    ): ViewControllerDependencies {
        return _appModule.createPresenter(activityResultListener, uiComponents)
    }

    override val scheduler: Scheduler
        get() = _appModule.scheduler
    override val cache: ClientErrorController
        get() = _appModule.cache

    /**
     * Maps the controller's reply to a result: an update triggers an upgrade, a rollback fetches
     * the stored core version, and placements are loaded. Any exception is logged and becomes
     * Failure.
     */
    suspend fun initializeSdk(): SdkResult {
        try {
            val initializationController = _appModule.initializationController
            when (val response = (initializationController as InitializationController).initialize(this)) {
                is JavascriptUpdate -> {
                    return upgradeToVersion(response.coreJsUrl, response.coreJsVersion)
                }
                is RollbackResult -> {
                    return fetchCoreVersion()
                }
                is PlacementsReceived -> {
                    parsePlacements(response.placementJson)
                    return Success
                }
                is InitializationFailure -> {
                    return Failure
                }
            }
        }
        catch (err: Exception) {
            HyprMXLog.e("Exception initializing HyprMX: " + err.localizedMessage)
            return Failure
        }
    }

    override val sdkVersion: String
        get() = _appModule.sdkVersion
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext
    override val networkSettings: NetworkController
        get() = _appModule.networkSettings
    override val presenterFactory: PresenterFactory
        get() = _appModule.presenterFactory
    override val storage: SharedValueBridge
        get() = _appModule.storage

    /**
     * Runs after new core JS is loaded, so a further update or rollback request at this point is
     * treated as Failure. Exceptions from initialize are not caught here.
     */
    suspend fun upgradeSdk(): SdkResult {
        val it = _appModule.initializationController
        when (val res = (it as InitializationController).initialize(this)) {
            is JavascriptUpdate -> {
                HyprMXLog.e("Upgrade called during upgrade.")
                return Failure
            }
            is RollbackResult -> {
                HyprMXLog.e("Rollback called during upgrade.")
                return Failure
            }
            is PlacementsReceived -> {
                parsePlacements(res.placementJson)
                return Success
            }
            is InitializationFailure -> {
                HyprMXLog.e("Initialization failed during upgrade.")
                return Failure
            }
        }
    }

    /**
     * JSON errors are logged and swallowed, so the caller still reports Success. Other exceptions
     * propagate.
     */
    suspend fun parsePlacements(placementJson: String) {
        try {
            (_appModule.placementController as PlacementManager).loadPlacements(placementJson)
        }
        catch (err: JSONException) {
            HyprMXLog.e("Exception parsing placements")
        }
    }

    override suspend fun loadAd(name: String): Boolean {
        return (_appModule.placementController as PlacementManager).loadAd(name)
    }

    override val parameterProvider: DeviceInfoProvider
        get() = _appModule.parameterProvider
    override val coroutineScopeProvider: CoroutineScope
        get() = _appModule.coroutineScopeProvider
    override val eventDispatcher: EventDispatcher?
        get() = _appModule.eventDispatcher
    override val distributorId: String
        get() = _sharedServices.distributorId
    override val context: Context
        get() = _appModule.context
    override val javaScriptEngine: JsEngine
        get() = _appModule.javaScriptEngine
    override val preferences: PreferenceController
        get() = _appModule.preferences
    override val placementController: PlacementController
        get() = _appModule.placementController
    override val sharedServices: SharedServices
        get() = _appModule.sharedServices
    override val upgradeService: CoreJsUpgrader
        get() = _appModule.upgradeService

    override suspend fun fetchConfig(name: String, value: String): Any? {
        return _sharedServices.fetchConfig(name, value)
    }

    override val activityTracker: ActivityTracker
        get() = _appModule.activityTracker

    override fun createAdPresenter(
        applicationModule: ApplicationModule,
        ad: AdInfo,
        activityResultListener: ActivityResultListener,
        eventPublisher: EventPublisher,
        fullScreenSharedConnector: FullScreenSharedConnector
    ): ViewControllerModuleDelegate {
        return _appModule.createAdPresenter(
              applicationModule,
              ad,
              activityResultListener,
              eventPublisher,
              fullScreenSharedConnector
          )
    }

    override fun createFullscreenView(
        activityResultListener: PresentationController,
        imageCacheManager: ImageCacheManager,
        uiComponents: UiComponents,
        requiredInformation: List<Any>
    ): ViewControllerParams {
        return _appModule.createFullscreenView(
              activityResultListener,
              imageCacheManager,
              uiComponents,
              requiredInformation
          )
    }

    suspend fun upgradeToVersion(url: String, version: Long): SdkResult {
        val upgradeService = _appModule.upgradeService
        val result = upgradeService.upgrade(version, this, url)
        // A RollbackSuccess from the upgrade service hands back its own controller instead of
        // continuing with this one.
        if (result is RollbackSuccess) {
            return SuccessWithController(result.controller)
        }
        // Report the failed upgrade to the shared JS and wait for its answer
        val initController = _appModule.initializationController as InitializationController
        // Suspends until the JS answers through the continuation stored on the initialization
        // controller. The error report and the JS call are made only after the continuation is
        // stored, so an answer cannot arrive with nothing waiting for it.
        val response = suspendCoroutine<InitResponse> { continuation ->
            HyprMXLog.e("Could not go to the new version")
            initController.continuation = continuation
            initController.clientErrorController.sendClientError(
                ErrorType.HYPRErrorTypeSDKInternalError,
                "Could not go to the new version",
                4
            )
            (initController.jsEngine as DefaultJsEngine)
                .execute("globalThis.initializationController.javascriptUpgradeFailed('Could not go to the new version');")
        }
        // Only a placements answer counts as recovery; any other answer, including another update
        // or rollback, ends in Failure.
        if (response !is PlacementsReceived) {
            return Failure
        }
        parsePlacements(response.placementJson)
        return Success
    }

    /**
     * A null coreJsPath means a normal start from the stored core JS; a non-null value means an
     * upgrade. Order matters: the presentation controller and scheduler come first, the shared JS
     * must be evaluated before its globals are used, and the native interface and device provider
     * are set up before the controller handshake.
     */
    suspend fun initialize(coreJsPath: String?): SdkResult {
        setInitializationState(HyprMXState.INITIALIZING)

        presentationDelegate = PresentationController(
            _appModule,
            _appModule.cache,
            _appModule.context,
            _appModule.javaScriptEngine,
            this,
            _appModule.coroutineScopeProvider
        )
        val scheduler = _appModule.scheduler as DefaultScheduler
        // Scheduler preparation and core JS file access run on the scheduler's own dispatcher.
        withContext(scheduler.dispatcher) {
            scheduler.prepare()
        }

        // Use the given core JS, otherwise read the stored one
        try {
            // A non-null value is used as the script text itself and is evaluated directly, not
            // read from a file.
            coreJS = coreJsPath ?: run {
                val store = _appModule.scheduler as DefaultScheduler
                withContext(store.dispatcher) {
                    store.readCoreJs()
                }
            }
        } catch (err: FileNotFoundException) {
            HyprMXLog.e("Failed to find file exception: " + err.localizedMessage)
            setInitializationState(HyprMXState.INITIALIZATION_FAILED)
            return Failure
        }

        val engine = _appModule.javaScriptEngine as DefaultJsEngine
        val quackContext = engine.quackContext
        if (quackContext == null) {
            HyprMXLog.e("There was an error creating the JS Interpreter")
            HyprMXLog.e("There was a failure loading the shared JS")
            setInitializationState(HyprMXState.INITIALIZATION_FAILED)
            return Failure
        }
        try {
            quackContext.evaluate(coreJS)
        } catch (err: Exception) {
            HyprMXLog.e("Error loading shared code", err)
            // Each error listener is cast to InitializationController, so a listener of any other
            // type throws here.
            for (listener in engine.errorListeners) {
                // Falls back to the stack trace when the exception has no message, so listeners
                // always get a non-null string.
                val localizedMessage = err.localizedMessage ?: err.stackTrace.toString()
                (listener as InitializationController).complete(InitializationFailure(localizedMessage))
            }
            HyprMXLog.e("There was a failure loading the shared JS")
            setInitializationState(HyprMXState.INITIALIZATION_FAILED)
            return Failure
        }
        HyprMXLog.d("Shared JS successfully loaded")
        // The JS interface is registered on the main thread.
        withContext(Dispatchers.Main) {
            engine.addJavascriptInterface(this@SdkController)
        }

        // Create the request parameter manager as a global of the shared JS
        val provider = _appModule.parameterProvider as DefaultDeviceInfoProvider
        val providerEngine = provider.jsEngine as DefaultJsEngine
        try {
            // The constructor runs inside a JS try/catch, and the script's last expression is
            // errorResponse. On success that is undefined; on failure it is a string starting with
            // "HyprEvalError", which the check below turns into an exception.
            val script = "\n          var constructorResponse = undefined;\n          var errorResponse = undefined;\n          try {\n            constructorResponse = new RequestParameterManager({});\n          } catch (error) {\n            errorResponse = \"HyprEvalError \" + error;\n          }\n          const HYPRRequestParameterManager = constructorResponse;\n          errorResponse;\n        ".trimIndent()
            val response = providerEngine.quackContext?.evaluate(script)
            if (response != null && response.toString().startsWith("HyprEvalError")) {
                throw Exception(response.toString())
            }
        } catch (err: Exception) {
            HyprMXLog.e("insertGlobal HYPRRequestParameterManager failed with exception $err", err)
            for (listener in providerEngine.errorListeners) {
                val localizedMessage = err.localizedMessage ?: err.stackTrace.toString()
                (listener as InitializationController).complete(InitializationFailure(localizedMessage))
            }
        }
        val providerContext = provider.context
        withContext(Dispatchers.Main) {
            provider.initialize(providerContext)
        }

        // The normal start may redirect to an upgrade or rollback, while the upgrade path treats
        // either of those as failure.
        val sdkResult = if (coreJsPath == null) initializeSdk() else upgradeSdk()
        if (sdkResult is Failure) {
            setInitializationState(HyprMXState.INITIALIZATION_FAILED)
            return sdkResult
        }
        setInitializationState(HyprMXState.INITIALIZATION_COMPLETE)

        // Only an upgraded core is written to disk. The write happens after the state is set to
        // complete, so a failed write returns Failure while the state stays
        // INITIALIZATION_COMPLETE.
        if (coreJsPath == null) {
            return sdkResult
        }
        HyprMXLog.d("writeCoreJSToFile")
        val store = _appModule.scheduler as DefaultScheduler
        val storeSuccess = withContext(store.dispatcher) {
            store.writeCoreJs(coreJsPath)
        }
        if (!storeSuccess) {
            HyprMXLog.e("There was a failure storing the core to disk")
            return Failure
        }
        HyprMXLog.d("Successfully save update.")
        return sdkResult
    }

    /**
     * Any transition is accepted; nothing checks the previous state.
     */
    fun setInitializationState(state: HyprMXState) {
        HyprMXLog.d("Initialization Status transitioning from ${initializationState} to ${state}")
        initializationState = state
    }

    fun addListener(listener: AdEventListener) {
        listeners.add(WeakReference(listener))
    }

    fun getPlacement(placementName: String): PlacementImpl {
        // Only warns; a placement is still returned before initialization completes.
        if (initializationState != HyprMXState.INITIALIZATION_COMPLETE) {
            HyprMXLog.w("HyprMX is not initialized.  Please call HyprMX.initialize and wait for HyprMXInitializationListener.setInitializationComplete to proceed")
        }
        return (_appModule.placementController as PlacementManager).getOrCreatePlacement(placementName)
    }

    suspend fun fetchCoreVersion(): SdkResult {
        val upgradeService = _appModule.upgradeService
        val result = upgradeService.rollback(this)
        return if (result is RollbackSuccess) SuccessWithController(result.controller) else Failure
    }

    override fun showAd(placementName: String) {
        val placement = getPlacement(placementName) as PlacementImpl
        // Returns at once; the ad is shown later in this controller's scope.
        launch {
            presentationDelegate.showAd(placement)
        }
    }

    override fun setEventDispatcher(eventDispatcher: EventDispatcher?) {
        _appModule.setEventDispatcher(eventDispatcher)
    }

    override val initializationController: InitializationHandler
        get() = _appModule.initializationController
    override val extendedDeviceInfo: ExtendedDeviceInfo
        get() = _appModule.extendedDeviceInfo
}
