/*
 * Starts and runs an ad SDK whose logic lives in a shared JavaScript core. initialize creates the
 * presentation controller and prepares storage. It then loads the core JS, either passed in or
 * read from disk, evaluates it, registers this object with the JS engine, sets up the
 * request-parameter global and runs a handshake through initializeSdk or upgradeSdk. The handshake
 * result decides whether to parse placements, download a newer core or roll back, and each outcome
 * is returned as an InitState. Most module and shared-service members just read through the module
 * passed in; placement and ad-lifecycle calls rely on the presentationDelegate that only
 * initialize assigns.
 */
package app.controller

import android.content.Context
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMXState
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.FileNotFoundException
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.suspendCoroutine
import org.json.JSONException
import org.json.JSONObject
import app.device.ClientErrorController
import app.device.DeviceInfoProvider
import app.device.ExtendedDeviceInfo
import app.device.GaidFetchCoroutine
import app.fullscreen.FullScreenSharedConnector
import app.initialization.ControllerHolder
import app.initialization.ControllerReady
import app.initialization.CoreJsUpgrader
import app.initialization.InitializationController
import app.initialization.InitializationFailure
import app.initialization.InitializationResult
import app.initialization.JavascriptUpdate
import app.initialization.PlacementsReceived
import app.initialization.SdkVersionNotAccepted
import app.javascript.DefaultJsEngine
import app.javascript.JsEngine
import app.media.HyprMXErrorType
import app.media.ImageCacheManager
import app.media.ImageSaveController
import app.model.Ad
import app.model.RequiredInformationType
import app.model.UiComponents
import app.network.NetworkController
import app.placement.AdEventListener
import app.placement.PlacementDelegate
import app.placement.PlacementImpl
import app.placement.PlacementManager
import app.presentation.AdClosedCoroutine
import app.presentation.AdDismissCoroutine
import app.presentation.AdDisplayErrorCoroutine
import app.presentation.AdRewardCoroutine
import app.presentation.AdStartedCoroutine
import app.presentation.NoOffersActivityCoroutine
import app.presentation.PresentationController
import app.presentation.PresentationDelegate
import app.presentation.PresentationDelegator
import app.presentation.PresentationRegistry
import app.presentation.RequiredInfoCoroutine
import app.presentation.ViewModel
import local.storage.SharedValueBridge
import app.services.SharedServices
import app.viewcontroller.ViewControllerDependencies
import app.viewcontroller.ViewControllerModuleDelegate
import app.viewcontroller.ViewControllerParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Kotlin's by clause already delegates all of ApplicationModule to applicationModule, and the
 * explicit overrides below also read from appModule, which is that same object. coroutineContext
 * comes from the module's scope, so launch inside this class runs on that scope.
 */
class SdkController(
    context: Context,
    distributorId: String,
    applicationModule: ApplicationModule
) : ApplicationModule by applicationModule, ControllerHolder, PlacementDelegate, PresentationDelegator, SharedServices, CoroutineScope {
    val appModule: ApplicationModule = applicationModule
    /**
     * Captured once at construction; distributorId, fetchConfig and sessionToken use this copy,
     * while the sharedServices getter asks the module again on each read.
     */
    val _sharedServices: SharedServices = applicationModule.sharedServices
    val coroutineScope: CoroutineScope = applicationModule.scope

    /**
     * Builds the module from context.applicationContext rather than the context passed in, and
     * gives it the same distributorId.
     */
    constructor(context: Context, distributorId: String) : this(
        context,
        distributorId,
        AppModule(context.applicationContext, distributorId)
    )

    /**
     * Assigned only in initialize; showPlacement and every ad callback read it, so calling them
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var presentationDelegate: PresentationDelegate
    /**
     * Holds the script text that initialize evaluated, whether it came from an upgrade or from
     * storage.
     */
    lateinit var coreJS: String
    var cachedVersion: Int? = null
    /**
     * Exposed as a plain field to Java callers; within this class it changes only through
     * setInitializationState, and getPlacement compares it against INITIALIZATION_COMPLETE.
     */
    @JvmField
    var initializationState: HyprMXState = HyprMXState.NOT_INITIALIZED
    /**
     * Holds weak references, so a registered listener can be collected and leave an entry whose
     * get() returns null.
     */
    val listeners: ArrayList<WeakReference<app.viewcontroller.SdkStateListener>> = arrayListOf()

    override val storePictureManager: ImageSaveController
        get() = appModule.storePictureManager
    override val imageCacheManager: ImageCacheManager
        get() = appModule.imageCacheManager

    /**
     * Evaluates synchronously in the placement controller's JS engine; if the script returns
     * anything other than a Boolean, the cast throws.
     */
    override fun isAdAvailable(placementName: String): Boolean {
        val placementManager = appModule.placementController
        // The name is quoted as a JSON string so it cannot break out of the script
        val script = "HYPRPlacementController.isAdAvailable(" + JSONObject.quote(placementName) + ")"
        return placementManager.jsEngine.evaluate(script) as Boolean
    }

    override fun createUiController(
        activityResultListener: PresentationController,
        uiComponents: UiComponents
    ): ViewControllerDependencies {
        return appModule.createUiController(activityResultListener, uiComponents)
    }

    override val storageHelper: StorageHelper
        get() = appModule.storageHelper
    override val errorCaptureController: ClientErrorController
        get() = appModule.errorCaptureController

    /**
     * Handshake for a normal start, mapping each result to an InitState. For example, a
     * JavascriptUpdate with downloadTimeoutSeconds 30 leads to upgradeToVersion(url, 30L);
     * SdkVersionNotAccepted triggers a rollback. Any exception from the handshake or from those
     * follow-up steps is logged and becomes ErrorInitState.
     */
    internal suspend fun initializeSdk(): InitState {
        try {
            when (val response = appModule.initializationController.initialize(this)) {
                is JavascriptUpdate -> {
                    return upgradeToVersion(response.coreJSURL, response.downloadTimeoutSeconds.toLong())
                }
                is SdkVersionNotAccepted -> {
                    return fetchCoreVersion()
                }
                is PlacementsReceived -> {
                    parsePlacements(response.placementJSON)
                    return DefaultInitState
                }
                is InitializationFailure -> {
                    return ErrorInitState
                }
            }
        }
        catch (err: Exception) {
            HyprMXLog.e("Exception initializing HyprMX: " + err.localizedMessage)
            return ErrorInitState
        }
    }

    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext
    override val networkController: NetworkController
        get() = appModule.networkController
    override val presenterFactory: PresentationRegistry
        get() = appModule.presenterFactory
    override val preferenceController: SharedValueBridge
        get() = appModule.preferenceController

    /**
     * Handshake after a new core has been evaluated. A second update request or a rollback request
     * here is treated as an error, so an upgrade never chains into another one. There is no
     * try/catch, so exceptions reach the caller of initialize.
     */
    internal suspend fun upgradeSdk(): InitState {
        when (val res = appModule.initializationController.initialize(this)) {
            is JavascriptUpdate -> {
                HyprMXLog.e("Upgrade called during upgrade.")
                return ErrorInitState
            }
            is SdkVersionNotAccepted -> {
                HyprMXLog.e("Rollback called during upgrade.")
                return ErrorInitState
            }
            is PlacementsReceived -> {
                parsePlacements(res.placementJSON)
                return DefaultInitState
            }
            is InitializationFailure -> {
                HyprMXLog.e("Initialization failed during upgrade.")
                return ErrorInitState
            }
        }
    }

    /**
     * Passes this as the placement delegate. Only JSONException is caught and logged; any other
     * exception propagates to the caller.
     */
    suspend fun parsePlacements(placementJson: String) {
        try {
            appModule.placementController.updatePlacements(placementJson, this)
        }
        catch (err: JSONException) {
            HyprMXLog.e("Exception parsing placements")
        }
    }

    override suspend fun loadAd(name: String): Boolean {
        return appModule.placementController.loadPlacement(name)
    }

    /**
     * Same as loadAd, but also hands the bid response to the placement controller.
     */
    override suspend fun loadAdWithBid(placementName: String, bidResponse: String): Boolean {
        return appModule.placementController.loadPlacement(placementName, bidResponse)
    }

    override val parameterController: ExtendedDeviceInfo
        get() = appModule.parameterController
    override val scope: CoroutineScope
        get() = appModule.scope
    /**
     * Comes from the captured shared services, not from the constructor's distributorId parameter.
     */
    override val distributorId: String
        get() = _sharedServices.distributorId
    override val applicationContext: Context
        get() = appModule.applicationContext
    override val jsEngine: JsEngine
        get() = appModule.jsEngine
    override val placementController: PlacementManager
        get() = appModule.placementController
    override val sharedServices: SharedServices
        get() = appModule.sharedServices
    override val updateController: CoreJsUpgrader
        get() = appModule.updateController

    override suspend fun fetchConfig(name: String, value: String): Any? {
        return _sharedServices.fetchConfig(name, value)
    }

    override fun sessionToken(): String? = _sharedServices.sessionToken()

    override fun createAdPresenter(
        applicationModule: ApplicationModule,
        ad: Ad,
        activityResultListener: PresentationController,
        eventPublisher: ViewModel,
        fullScreenSharedConnector: FullScreenSharedConnector
    ): ViewControllerModuleDelegate {
        return appModule.createAdPresenter(
              applicationModule,
              ad,
              activityResultListener,
              eventPublisher,
              fullScreenSharedConnector
          )
    }

    override fun createRequiredInformationView(
        activityResultListener: PresentationController,
        imageCacheManager: ImageCacheManager,
        uiComponents: UiComponents,
        requiredInformation: List<RequiredInformationType>
    ): ViewControllerParams {
        return appModule.createRequiredInformationView(
              activityResultListener,
              imageCacheManager,
              uiComponents,
              requiredInformation
          )
    }

    /**
     * Asks the update controller to load a controller from url within the timeout. Unless it
     * reports ControllerReady, the failure is reported to the shared JS and this coroutine
     * suspends until the JS answers through the initialization controller.
     */
    internal suspend fun upgradeToVersion(url: String, downloadTimeoutSeconds: Long): InitState {
        val upgradeService = appModule.updateController
        val result = upgradeService.loadControllerWithTimeout(downloadTimeoutSeconds, this, url)
        // A ControllerReady from the upgrade service hands back its own controller instead of
        // continuing with this one.
        if (result is ControllerReady) {
            return ReadyState(result.hyprMXController)
        }
        // Report the failed upgrade to the shared JS and wait for its answer
        val initController = appModule.initializationController
        val response = suspendCoroutine<InitializationResult> { continuation ->
            HyprMXLog.e("Could not go to the new version")
            // Stored before the error report and the evaluate call, so any answer the JS produces
            // already has a continuation to resume.
            initController.continuation = continuation
            initController.errorCaptureController.reportClientError(
                HyprMXErrorType.HYPRErrorTypeSDKInternalError,
                "Could not go to the new version",
                4
            )
            initController.jsEngine
                .evaluate("globalThis.initializationController.javascriptUpgradeFailed('Could not go to the new version');")
        }
        // Only a placements response counts as recovery; any other answer gives ErrorInitState.
        if (response !is PlacementsReceived) {
            return ErrorInitState
        }
        parsePlacements(response.placementJSON)
        return DefaultInitState
    }

    /**
     * A null newCoreJs means a normal start from the stored core JS; a non-null value means an
     * upgrade. Order matters: the presentation controller and scheduler come first, the shared JS
     * must be evaluated before its globals are used, and the native interface and device provider
     * are set up before the controller handshake.
     */
    internal suspend fun initialize(newCoreJs: String?): InitState {
        setInitializationState(HyprMXState.INITIALIZING)

        // Receives this as its delegator and the module scope; the ad callbacks at the end of the
        // class cast it back to PresentationController.
        presentationDelegate = PresentationController(
            appModule,
            appModule.errorCaptureController,
            appModule.applicationContext,
            appModule.jsEngine,
            this,
            appModule.scope
        )
        val scheduler = appModule.storageHelper
        // Storage preparation runs on the storage helper's IO dispatcher, and initialize waits for
        // it to finish.
        withContext(scheduler.ioDispatcher) {
            scheduler.prepare()
        }
        DistributorIdSaver(this).save()

        // Use the given core JS, otherwise read the stored one
        try {
            // Only a missing file is handled here, by marking initialization as failed; other read
            // errors propagate to the caller.
            coreJS = newCoreJs ?: run {
                val store = appModule.storageHelper
                withContext(store.ioDispatcher) {
                    store.readCoreJs()
                }
            }
        } catch (err: FileNotFoundException) {
            HyprMXLog.e("Failed to find file exception: " + err.localizedMessage)
            setInitializationState(HyprMXState.INITIALIZATION_FAILED)
            return ErrorInitState
        }

        // Assumes the module's engine is a DefaultJsEngine, otherwise the cast throws. A null
        // quackContext means no interpreter exists, so initialization fails before any script
        // runs.
        val engine = appModule.jsEngine as DefaultJsEngine
        val quackContext = engine.quackContext
        if (quackContext == null) {
            HyprMXLog.e("There was an error creating the JS Interpreter")
            HyprMXLog.e("There was a failure loading the shared JS")
            setInitializationState(HyprMXState.INITIALIZATION_FAILED)
            return ErrorInitState
        }
        try {
            quackContext.evaluate(coreJS)
        } catch (err: Exception) {
            HyprMXLog.e("Error loading shared code", err)
            // Each error listener receives an InitializationFailure, carrying the message or, when
            // that is null, the full stack trace text. This completes any initialization waiting
            // on that listener.
            for (listener in engine.errorListeners) {
                val localizedMessage = err.localizedMessage ?: err.stackTraceToString()
                (listener as InitializationController).completeInitialization(InitializationFailure(localizedMessage))
            }
            HyprMXLog.e("There was a failure loading the shared JS")
            setInitializationState(HyprMXState.INITIALIZATION_FAILED)
            return ErrorInitState
        }
        HyprMXLog.d("Shared JS successfully loaded")
        // Registered on the main thread, after the core has loaded, so the JS can call back into
        // this object during the handshake below.
        withContext(Dispatchers.Main) {
            engine.addJavascriptInterface("HYPRSdkController", this@SdkController)
        }

        // Create the request parameter manager as a global of the shared JS
        val provider = appModule.parameterController as DeviceInfoProvider
        val providerEngine = provider.jsEngine as DefaultJsEngine
        try {
            // The script stores the new manager, or undefined, in the const
            // HYPRRequestParameterManager and evaluates to the error text as its last expression.
            // A result starting with HyprEvalError is rethrown so that the catch below notifies
            // the listeners.
            val script = "\n          var constructorResponse = undefined;\n          var errorResponse = undefined;\n          try {\n            constructorResponse = new RequestParameterManager({});\n          } catch (error) {\n            errorResponse = \"HyprEvalError \" + error;\n          }\n          const HYPRRequestParameterManager = constructorResponse;\n          errorResponse;\n        ".trimIndent()
            val response = providerEngine.quackContext?.evaluate(script)
            if (response != null && response.toString().startsWith("HyprEvalError")) {
                throw Exception(response.toString())
            }
        } catch (err: Exception) {
            // Unlike a core-load failure, this path does not return, so initialization goes on. If
            // the provider engine has no quackContext, the script is skipped and nothing is
            // reported.
            HyprMXLog.e("insertGlobal HYPRRequestParameterManager failed with exception $err", err)
            for (listener in providerEngine.errorListeners) {
                val localizedMessage = err.localizedMessage ?: err.stackTraceToString()
                (listener as InitializationController).completeInitialization(InitializationFailure(localizedMessage))
            }
        }
        val providerContext = provider.context
        withContext(Dispatchers.Main) {
            // The GAID fetch runs on the main thread and is awaited before the handshake starts.
            GaidFetchCoroutine(provider, providerContext).fetch()
        }

        // A consent status that the app set before this core existed reaches it before it starts.
        val consentStatus = HyprMXDelegate.sdk.consentStatus
        // An unknown status is not forwarded; any other status passes its consent value into the
        // JS consent controller.
        if (consentStatus != ConsentStatus.CONSENT_STATUS_UNKNOWN) {
            engine.evaluate("HYPRConsentController.consentStatusChanged(${consentStatus.consent})")
        }

        // A null newCoreJs may still lead to a download or a rollback inside initializeSdk. A
        // ReadyState result is not an ErrorInitState, so the state becomes INITIALIZATION_COMPLETE
        // and that ReadyState is returned.
        val sdkResult = if (newCoreJs == null) initializeSdk() else upgradeSdk()
        if (sdkResult is ErrorInitState) {
            setInitializationState(HyprMXState.INITIALIZATION_FAILED)
            return sdkResult
        }
        setInitializationState(HyprMXState.INITIALIZATION_COMPLETE)

        // A normal start writes nothing. An upgraded core is saved only after its handshake has
        // succeeded.
        if (newCoreJs == null) {
            return sdkResult
        }
        HyprMXLog.d("writeCoreJSToFile")
        val store = appModule.storageHelper
        val storeSuccess = withContext(store.ioDispatcher) {
            store.writeCoreJs(newCoreJs)
        }
        // On a failed write, ErrorInitState is returned while initializationState stays
        // INITIALIZATION_COMPLETE.
        if (!storeSuccess) {
            HyprMXLog.e("There was a failure storing the core to disk")
            return ErrorInitState
        }
        HyprMXLog.d("Successfully save update.")
        return sdkResult
    }

    /**
     * Replaces the state without checks, so any state may follow any other; only the log records
     * the transition.
     */
    fun setInitializationState(state: HyprMXState) {
        HyprMXLog.d("Initialization Status transitioning from ${initializationState} to ${state}")
        initializationState = state
    }

    /**
     * The screens that registered through addListener; a new initialize cleans them up.
     */
    val registeredComponents get() = listeners

    /**
     * No duplicate check is made, so adding the same listener twice stores two weak references.
     */
    fun addListener(listener: app.viewcontroller.SdkStateListener) {
        listeners.add(WeakReference(listener))
    }

    /**
     * Only logs a warning before initialization is complete, and still returns whatever
     * getOrCreatePlacement gives for the name.
     */
    fun getPlacement(placementName: String): PlacementImpl {
        if (initializationState != HyprMXState.INITIALIZATION_COMPLETE) {
            HyprMXLog.w("HyprMX is not initialized.  Please call HyprMX.initialize and wait for HyprMXInitializationListener.setInitializationComplete to proceed")
        }
        return appModule.placementController.getOrCreatePlacement(placementName)
    }

    /**
     * Asks the update controller to roll back. A ControllerReady becomes a ReadyState holding that
     * controller; any other result becomes ErrorInitState.
     */
    internal suspend fun fetchCoreVersion(): InitState {
        val upgradeService = appModule.updateController
        val result = upgradeService.rollback(this)
        return if (result is ControllerReady) ReadyState(result.hyprMXController) else ErrorInitState
    }

    /**
     * The placement is resolved on the caller's thread, but showAd runs in a coroutine on this
     * scope, so the method returns before the ad is shown.
     */
    override fun showPlacement(placementName: String) {
        val placement = getPlacement(placementName)
        launch {
            presentationDelegate.showAd(placement)
        }
    }

    suspend fun setSharingEndpoint(sharingEndpoint: String) {
        EndpointValidator(this, sharingEndpoint).validate()
    }

    /**
     * Each JS ad callback wraps its arguments in a coroutine object bound to the
     * PresentationController and suspends until execute finishes. Like the callbacks that follow,
     * it requires initialize to have assigned presentationDelegate.
     */
    override suspend fun adDismissed(placementName: String) =
        AdDismissCoroutine(presentationDelegate as PresentationController, placementName).execute()

    override suspend fun adDisplayError(errorMessage: String, placementName: String) =
        AdDisplayErrorCoroutine(presentationDelegate as PresentationController, errorMessage, placementName).execute()

    override suspend fun adFinished(placementName: String) =
        AdClosedCoroutine(presentationDelegate as PresentationController, placementName).execute()

    override suspend fun adRewarded(placementName: String, rewardName: String, rewardAmount: Int) =
        AdRewardCoroutine(presentationDelegate as PresentationController, placementName, rewardName, rewardAmount).execute()

    override suspend fun adStarted(placementName: String) =
        AdStartedCoroutine(presentationDelegate as PresentationController, placementName).execute()

    /**
     * The uiComponents argument arrives as a string from the JS side and is passed along unparsed.
     */
    override suspend fun showNoAd(uiComponents: String) =
        NoOffersActivityCoroutine(presentationDelegate as PresentationController, uiComponents).execute()

    /**
     * Both the required-information data and the UI components are passed as strings, just as the
     * JS sends them.
     */
    override suspend fun showRequiredInfo(requiredInfo: String, uiComponents: String) =
        RequiredInfoCoroutine(presentationDelegate as PresentationController, requiredInfo, uiComponents).execute()
}
