/*
 * Acts as the SDK entry point: it keeps settings such as consent, age restriction, test mode, user
 * extras and mediation info, and runs the initialization that produces an SdkController in core.
 * Initialization launches on a main-thread scope tied to job, so a new call cancels any earlier
 * run. Before InitializeJob builds the replacement, any previous core is torn down: its components
 * are cleaned up, its preference listeners are dropped, its power-save receiver is unregistered,
 * its JS engine is closed and its scope is cancelled. The callback and suspend forms of initialize
 * share this path. Placement, session token and consent calls read core and fall back to an
 * invalid, empty or null result while it is absent.
 */
package app.controller

import android.content.Context
import androidx.webkit.WebViewCompat
import app.media.VersionCheck
import app.placement.NoOpPlacementDelegate
import app.placement.PlacementImpl
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMXIf
import com.hyprmx.android.sdk.core.HyprMXState
import com.hyprmx.android.sdk.core.InitResult
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.PlacementType
import com.hyprmx.android.sdk.utility.HyprMXLog
import local.storage.SharedValueController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * [HyprMXIf] implementation that runs SDK initialization and forwards consent, mediation
 * and placement calls to the initialized [SdkController].
 */
internal class HyprMXSdk(
    private val job: Job,
    internal val hyprMXMediation: MediationInfo
) : HyprMXIf {

    /**
     * Whether the user is age restricted
     */
    internal var ageRestricted = false

    /**
     * Only ever switched on here. A call made during or after initialization still sets it, and
     * only logs an error.
     */
    internal var testModeEnabled = false

    /**
     * Null until initialization assigns it. Each forwarding method below treats null as not
     * initialized.
     */
    var core: SdkController? = null
        internal set

    internal var audioAdListener: HyprMXIf.HyprMXAudioAdListener? = null

    /**
     * Counts failed initialize results and is reset to zero by any success; e.g. two failures then
     * a success leave it at 2, then 0.
     */
    private var initFailureCount = 0

    /**
     * Launches here become children of job, so job.cancelChildren in initialize cancels earlier
     * runs.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    internal var consentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN

    /**
     * Filled by setUserExtras, where a null value removes the key.
     */
    internal val userExtras = HashMap<String, String>()

    override fun getInitializationState(): HyprMXState = core?.initializationState ?: HyprMXState.NOT_INITIALIZED

    /**
     * Without a core this returns a new invalid placement with a no-op delegate, so callers never
     * receive null.
     */
    override fun getPlacement(placementName: String): Placement {
        return core?.getPlacement(placementName) ?:
            PlacementImpl(NoOpPlacementDelegate(), PlacementType.INVALID, placementName, MainScope())
    }

    override fun getPlacements(): Set<Placement> {
        // Invalid placements are filtered out, and a null anywhere in the chain yields an empty
        // set.
        return core?.appModule?.placementController?.placements?.filter { it.type != PlacementType.INVALID }?.toSet() ?: setOf()
    }

    override fun enableTestMode() {
        if (testModeEnabled) {
            HyprMXLog.i("Test mode is already enabled")
            return
        }
        testModeEnabled = true
        // The flag is already set at this point, so the state check can only report a late call.
        when (core?.initializationState) {
            HyprMXState.INITIALIZING, HyprMXState.INITIALIZATION_COMPLETE -> HyprMXLog.e("Test mode must be set before HyprMX is initialized")
            else -> Unit
        }
    }

    override fun initialize(context: Context, distributorId: String, listener: HyprMXIf.HyprMXInitializationListener) {
        // Cancels coroutines still running under job, such as an earlier initialize, before this
        // call starts a new one. Each starts even when cancelled before it runs, so its listener
        // always hears a result.
        job.cancelChildren()

        scope.launch(start = CoroutineStart.ATOMIC) {
            // Any Exception is turned into a failed result, including the CancellationException
            // thrown when a later initialize cancels this run, so the listener is still called.
            val result = try {
                initializeInternal(context, distributorId)
            } catch (e: Exception) {
                HyprMXLog.i("HyprMX Initialization Failed recently, please wait before trying again.")
                InitResult(false, "HyprMX Initialization Failed recently, please wait before trying again.")
            }

            if (result.isSuccess) {
                initFailureCount = 0
            } else {
                initFailureCount++
            }
            listener.onInitialized(result)
        }
    }

    /**
     * Suspends until the listener form reports and resumes with that result, which happens exactly
     * once because the launched block calls the listener on every path.
     */
    override suspend fun initialize(context: Context, distributorId: String): InitResult =
        suspendCoroutine { continuation ->
            initialize(context, distributorId, object : HyprMXIf.HyprMXInitializationListener {
                override fun onInitialized(result: InitResult) {
                    continuation.resume(result)
                }
            })
        }

    /**
     * Returns a failed result early, before logging setup or any teardown of the old core, when
     * the API level is too low or no WebView package is reported.
     */
    suspend fun initializeInternal(context: Context, distributorId: String): InitResult {
        // check API level and system Webview availability before doing anything else
        val unavailableResult = if (VersionCheck.isBelowMinimumApi()) {
            HyprMXLog.e("HyprMX requires Android OS version API 28 or newer. SDK disabled.")
            InitResult(false, "HyprMX requires Android OS version API 28 or newer. SDK disabled.")
        } else if (WebViewCompat.getCurrentWebViewPackage(context) != null) {
            // Null means both checks passed and initialization continues.
            null
        } else {
            HyprMXLog.e("HyprMX requires a system webview be enabled. Please enable your system webview.")
            InitResult(false, "HyprMX requires a system webview be enabled. Please enable your system webview.")
        }
        unavailableResult?.let {
            return it
        }

        // set up HyprMXLog
        HyprMXLog.setup(context)

        // disable existing components
        core?.let { controller ->
            for (reference in controller.registeredComponents) {
                // Entries whose reference no longer holds a component are skipped.
                reference.get()?.cleanup()
            }
            controller.registeredComponents.clear()
            // What the screens' cleanup handed to the main thread (the app's onAdClosed) runs
            // before the old core stops.
            yield()

            // This cast assumes the preference controller is a SharedValueController. Otherwise
            // ClassCastException escapes, and initialize reports it as a failure.
            val sharedValueController = controller.appModule.preferenceController as SharedValueController
            sharedValueController.listeners.clear()
            // Stops the old controller from reacting to preference changes once a new core exists.
            sharedValueController.preferences.unregisterOnSharedPreferenceChangeListener(sharedValueController)

            val powerSaveModeListener = controller.appModule.powerSaveModeListener
            HyprMXLog.d("Disabling PowerSaveModeListener $powerSaveModeListener")
            powerSaveModeListener.enabled = false
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. That case is only logged, so the rest of the teardown still runs.
                powerSaveModeListener.context.unregisterReceiver(powerSaveModeListener)
            } catch (e: IllegalArgumentException) {
                HyprMXLog.e("Receiver $powerSaveModeListener cannot be unregistered!")
            }

            controller.appModule.jsEngine.close()
            // Cancelling the old module's scope stops its remaining coroutines; the new core gets
            // its own.
            controller.appModule.scope.cancel()
        }

        // initialize core internals
        return withContext(Dispatchers.Main) {
            // InitializeJob assigns core; a null result yields InitResult(false).
            InitializeJob(this@HyprMXSdk, context, distributorId).run()
        } ?: InitResult(false)
    }

    override fun setMediationProvider(
        mediationProvider: String?,
        mediationProviderVersion: String?,
        mediationProviderSdkVersion: String?
    ) {
        // Null arguments are stored as given and replace earlier values.
        hyprMXMediation.name = mediationProvider
        hyprMXMediation.adapterVersion = mediationProviderVersion
        hyprMXMediation.sdkVersion = mediationProviderSdkVersion
    }

    override fun setUnityVersion(version: String?) {
        hyprMXMediation.unityVersion = version
    }

    override fun sessionToken(): String? {
        // Null is returned when there is no core, when initialization is not complete, or when
        // token generation throws.
        val core = core ?: return null
        if (core.initializationState != HyprMXState.INITIALIZATION_COMPLETE) {
            HyprMXLog.w("HyprMX is not initialized.  Please call HyprMX.initialize and wait for HyprMXInitializationListener.setInitializationComplete to proceed")
            HyprMXLog.e("HyprMX needs to be initialized before retrieving session token")
            return null
        } else {
            return try {
                core.sharedServices.sessionToken()
            } catch (e: Exception) {
                HyprMXLog.e("There was an error generating the session token")
                null
            }
        }
    }

    override fun setAudioAdListener(audioAdListener: HyprMXIf.HyprMXAudioAdListener?) {
        this.audioAdListener = audioAdListener
    }

    override fun setAgeRestrictedUser(ageRestrictedUser: Boolean) {
        this.ageRestricted = ageRestrictedUser
    }

    override fun setUserExtras(key: String, value: String?) {
        // A null value deletes the key rather than storing null; e.g. ("k", "v") followed by ("k",
        // null) leaves no entry for k.
        value?.let {
            userExtras[key] = value
        } ?: userExtras.remove(key)
    }

    override fun setConsentStatus(consentStatus: ConsentStatus) {
        // Repeating the current status returns early, so the JS controller is not notified twice.
        if (this.consentStatus == consentStatus) {
            HyprMXLog.d("Consent status is already set to $consentStatus")
            return
        }

        HyprMXLog.d("Setting consent status to $consentStatus")
        this.consentStatus = consentStatus

        // Without a core the status is only stored. With one, the JS consent controller is told
        // through a consentStatusChanged call built from the status's consent value.
        core?.also {
            val callContent = "HYPRConsentController.consentStatusChanged(${consentStatus.consent})"
            it.appModule.consentController.jsEngine.evaluate(callContent)
        }
    }
}
