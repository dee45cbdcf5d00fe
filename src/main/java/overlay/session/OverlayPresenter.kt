/*
 * Presents a browser overlay by forwarding lifecycle and overlay calls to injected handlers, and
 * runs its coroutines in the injected scope. At construction it attaches an ActionHolder built
 * from itself, registers as an SDK state listener and resets the toolbar. Close, dismiss and
 * finish share one latch. releaseActivity detaches and finishes the activity, destroys the shared
 * interface, stops the SDK state callbacks and drops its references.
 */
package overlay.session

import android.content.Context
import app.controller.HyprMXDelegate
import app.media.PermissionResult
import app.media.PermissionUtils
import app.presentation.ViewModel
import app.viewcontroller.SdkStateListener
import app.webview.WebViewContainer
import bridge.LifecycleEventDispatcher
import com.hyprmx.android.sdk.overlay.HyprMXBrowserActivity
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import app.javascript.JsEngine
import kotlin.coroutines.CoroutineContext

class OverlayPresenter(
    var activity: BrowserActivity?,
    viewModelIdentifier: String,
    jsEngine: JsEngine,
    private val coroutineScope: CoroutineScope,
    eventPublisher: ViewModel,
    private val lifeCycleHandler: LifecycleEventDispatcher,
    private val sharedInterface: SharedOverlayInterface
): CoroutineScope, LifecycleEventDispatcher by lifeCycleHandler, BrowserPresenter,
    SharedOverlayInterface by sharedInterface, SdkStateListener {

    /**
     * Coroutines launched on this presenter run in the injected scope's context, so they are
     * cancelled along with that scope.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    var context: Context? = null
    var holder: BridgeHolder? = null

    /**
     * Set while a browser action runs; the actions clear it when done.
     */
    var actionPending = false

    /**
     * Set by the first back press, which is the only one reported.
     */
    var finished = false

    /**
     * The browser activity's web view, set when the activity starts.
     */
    lateinit var webView: WebViewContainer
    /**
     * Latch shared by onClose, onDismiss and onFinish. It is never reset, so once any one of them
     * fires, the other two are ignored.
     */
    private var closeRequested = false

    init{
        attachNativeObject(ActionHolder(this, this))
        HyprMXDelegate.getInstance().getSdkController()?.addListener(this)
        configureToolbar()
    }

    // Only the first close-type callback is forwarded
    override fun onClose() {
        if(closeRequested) {
            return
        }
        closeRequested = true
        sharedInterface.close()
    }

    override fun onDismiss() {
        if(closeRequested) {
            return
        }
        closeRequested = true
        sharedInterface.close()
    }

    override fun onFinish() {
        if (closeRequested) {
            return
        }
        closeRequested = true
        sharedInterface.close()
    }

    /**
     * Unlike the close-type callbacks, stop is forwarded every time, even after the latch is set.
     */
    override fun onStop() {
        dispatchLifecycleEvent("onStop")
    }

    override fun attachNativeObject(nativeObject: Any) {
        sharedInterface.attachNativeObject(nativeObject)
    }

    override fun destroy() {
        sharedInterface.destroy()
    }

    override fun onPermissionResult(permissionResults: ArrayList<String>, requestCode: Int) {
        // Each requested permission is answered with whether the app holds it now.
        val results = permissionResults.map { PermissionResult(it, context?.let { c -> PermissionUtils.hasPermission(c, it) } ?: false) }
        sharedInterface.sendPermissionResponse(ArrayList(results), requestCode)
    }

    override fun releaseActivity() {
        // Clears the activity's presenter and callback before finishing it, so the activity no
        // longer points back here.
        activity?.let {
            (activity as HyprMXBrowserActivity).presenter = null
            (activity as HyprMXBrowserActivity).callback = null
        }
        activity?.let {
            (activity as HyprMXBrowserActivity).finish()
        }

        sharedInterface.destroy()
        // The SDK controller no longer calls back a released presenter (its list is not changed
        // here, as a new initialize may be walking it).
        HyprMXDelegate.getInstance().getSdkController()?.registeredComponents?.forEach { if (it.get() === this) it.clear() }

        // With activity nulled, a second releaseActivity skips the activity steps, though it
        // still calls destroy again.
        activity = null
        holder = null
        context = null

    }

    /**
     * Saves the picture at the URL through the bridge that opened this browser.
     */
    suspend fun storePictureJob(url: String) {
        holder?.bridge?.saveImage(url)
    }

    override suspend fun onStateChanged(enabled: Boolean) {
        if (!enabled) finishActivity()
    }

    override suspend fun onMessage(message: String?) {
        HyprMXLog.d("SDK message for the browser: $message")
    }

    override fun finishActivity() {
        releaseActivity()
    }

    fun configureToolbar() {
        // Each step runs only when activity is set. In that case it must be the browser activity
        // with its binding already present, or the cast or !! throws.
        activity?.let {
            (activity as HyprMXBrowserActivity).binding!!.navBar.backButton.isEnabled = false
        }
        activity?.let {
            (activity as HyprMXBrowserActivity).binding!!.navBar.forwardButton.isEnabled = false
        }
        activity?.let {
            (activity as HyprMXBrowserActivity).binding!!.toolbar.titleView.text = ""
        }
        activity?.let {
            (activity as HyprMXBrowserActivity).binding!!.toolbar.closeButton.isEnabled = true
        }
    }
}
