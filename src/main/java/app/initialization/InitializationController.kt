/*
 * Connects native initialization to the JavaScript controller. initialize stores a continuation,
 * calls the script's initFromNative, and suspends until a callback resolves it. The script calls
 * back through this object, which is registered as HYPRInitListener. The failure, placements and
 * update callbacks each end the wait with one InitializationResult. The OM SDK, logging and
 * sharing-endpoint callbacks only launch work in this object's scope. initialize must set
 * initializationDelegator before initializeOMSDK or setSharingEndpoint read it, because reading
 * the lateinit before then throws.
 */
package app.initialization

import android.content.Context
import app.controller.HyprMXDelegate
import app.controller.SdkController
import app.device.ClientErrorController
import app.javascript.DefaultJsEngine
import app.javascript.JsEngine
import app.javascript.JsEngineListener
import app.media.HyprMXErrorType
import app.openmeasurement.OmSdkSession
import com.hyprmx.android.sdk.utility.HyprMXLog
import com.hyprmx.android.sdk.utility.HyprMXProperties
import com.iab.omid.library.jungroup.Omid
import com.iab.omid.library.jungroup.adsession.Partner
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import java.net.URL
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class InitializationController(
    internal val jsEngine: JsEngine,
    internal val errorCaptureController: ClientErrorController,
    private val context: Context,
    scope: CoroutineScope
) : ControllerCallbacks, JsEngineListener, CoroutineScope by scope.plus(
    CoroutineName("InitializationController")
) {
    lateinit var initializationDelegator: ControllerHolder
    /**
     * Non-null only while initialize is waiting; completeInitialization takes it and sets it back
     * to null.
     */
    internal var continuation: Continuation<InitializationResult>? = null

    init {
        // The script reports its results by calling the callbacks of this object, exposed under
        // this name.
        jsEngine.addJavascriptInterface("HYPRInitListener", this)
    }

    /**
     * Starts initialization in the JavaScript controller and suspends until it reports a result.
     */
    suspend fun initialize(
        controller: ControllerHolder
    ): InitializationResult {
        return suspendCoroutine { cont ->
            this.initializationDelegator = controller
            this.continuation = cont

            val url = URL(HyprMXProperties.baseUrl)
            // Keeps only the host and an optional port: a base URL with port 8080 gives host:8080,
            // and one without a port (port -1) gives the bare host.
            val urlFormatted = url.host + if (url.port != -1) ":${url.port}" else ""
            (jsEngine as DefaultJsEngine).errorListeners.add(this)

            val script =
                "globalThis.initializationController.initFromNative('$urlFormatted', ${HyprMXDelegate.sdkType});"
            // The result arrives later through one of the callbacks below, not from this
            // evaluation.
            jsEngine.evaluate(script)
        }
    }

    internal fun completeInitialization(result: InitializationResult) {
        val cont = continuation
        // A continuation cannot be resumed twice, so any result that arrives after the first is
        // reported and dropped.
        if (cont == null) {
            errorCaptureController.reportClientError(
                HyprMXErrorType.HYPRErrorTypeSDKInternalError,
                "Initialization received complete already. Ignoring ${result.javaClass.simpleName}",
                4
            )
            return
        }
        // Cleared before resuming, so any completion raised during the resume takes the ignored
        // branch above.
        continuation = null
        cont.resume(result)
        (jsEngine as DefaultJsEngine).errorListeners.remove(this)
    }

    override fun initializationFailed(error: String) {
        // A message containing 406 maps to SdkVersionNotAccepted; any other message becomes a
        // general InitializationFailure.
        if (error.contains("406")) {
            completeInitialization(SdkVersionNotAccepted)
        } else {
            completeInitialization(InitializationFailure(error))
        }
    }

    override fun initializationSuccessWithPlacements(
        placementsJsonString: String,
        placementsVersion: Int
    ) {
        // Stores the placements version on the current controller, if there is one, before
        // completing with the JSON.
        HyprMXDelegate.controller?.cachedVersion = placementsVersion
        completeInitialization(PlacementsReceived(placementsJsonString))
    }

    override fun initializeOMSDK(omSdkUrl: String, omPartnerName: String, omApiVersion: String) {
        launch {
            // Requires that the holder given to initialize is an SdkController; any other type
            // makes this cast throw.
            val controller = initializationDelegator as SdkController
            val appContext = controller.appModule.applicationContext
            val networkController = controller.appModule.networkController
            val coroutineScope = controller.appModule.scope
            val ioDispatcher = Dispatchers.IO
            // If activation or partner creation throws IllegalArgumentException, omSdkSession is
            // set to null and no session is built.
            try {
                Omid.activate(appContext)
            } catch (e: IllegalArgumentException) {
                HyprMXLog.e("Open Measurement SDK failed to activate with exception: " + e.localizedMessage)
                HyprMXLog.e("Open Measurement SDK failed to activate")
                controller.appModule.omSdkSession = null
                return@launch
            }
            val omPartner = try {
                Partner.createPartner(omPartnerName, omApiVersion)
            } catch (e: IllegalArgumentException) {
                HyprMXLog.e("Error creating Open Measurement Partner with error: " + e.localizedMessage)
                controller.appModule.omSdkSession = null
                return@launch
            }
            // Reached only when activation and partner creation both succeeded.
            controller.appModule.omSdkSession =
                OmSdkSession(omPartner, networkController, coroutineScope, ioDispatcher)
        }
    }

    override fun setEnableAllLogs(enabled: Boolean) {
        launch {
            HyprMXLog.setAllLoggingEnabled(context, enabled)
        }
    }

    override fun setSharingEndpoint(sharingEndpoint: String) {
        // The endpoint update runs in the SdkController's own scope, launched from this
        // controller's scope.
        launch {
            (initializationDelegator as SdkController).launch {
                (initializationDelegator as SdkController).setSharingEndpoint(sharingEndpoint)
            }
        }
    }

    override fun updateJavascript(url: String, version: Int, downloadTimeoutSeconds: Int) {
        HyprMXLog.d("updateJavascript to version $version")

        // Ends the wait with the update request; the version number is only logged and is not
        // passed on.
        completeInitialization(JavascriptUpdate(url, downloadTimeoutSeconds))
    }
}
