/*
 * Presents a browser overlay by forwarding lifecycle and overlay calls to injected handlers, and
 * runs its coroutines in the injected scope. At construction it attaches an ActionHolder built
 * from itself, registers as an SDK state listener and resets the toolbar. Close, dismiss and
 * finish share one latch. releaseActivity detaches and finishes the activity, destroys the shared
 * interface and drops its references.
 */
package overlay.session

import android.content.Context
import app.controller.HyprMXDelegate
import controller.SdkStateListener
import presentation.EventPublisher
import presentation.PlacementTypeCompanion
import bridge.LifeCycleHandler
import com.hyprmx.android.sdk.overlay.HyprMXBrowserActivity
import kotlinx.coroutines.CoroutineScope
import engine.JsEngine
import kotlin.coroutines.CoroutineContext

class OverlayPresenter(
    private var contextRef: InitContinuation?,
    viewModelIdentifier: String,
    jsEngine: JsEngine,
    private val coroutineScope: CoroutineScope,
    eventPublisher: EventPublisher,
    private val lifeCycleHandler: LifeCycleHandler,
    private val sharedInterface: SharedOverlayInterface
): CoroutineScope, LifeCycleHandler by lifeCycleHandler, InitState,
    SharedOverlayInterface by sharedInterface, SdkStateListener, PlacementTypeCompanion {

    /**
     * Coroutines launched on this presenter run in the injected scope's context, so they are
     * cancelled along with that scope.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    private var appContext: Context? = null
    private var controller: ControllerHolder? = null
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
        sharedInterface.onClose()
    }

    override fun onDismiss() {
        if(closeRequested) {
            return
        }
        closeRequested = true
        sharedInterface.onDismiss()
    }

    override fun onFinish() {
        if (closeRequested) {
            return
        }
        closeRequested = true
        sharedInterface.onFinish()
    }

    /**
     * Unlike the close-type callbacks, stop is forwarded every time, even after the latch is set.
     */
    override fun onStop() {
        sharedInterface.onStop()
    }

    override fun attachNativeObject(nativeObject: Any) {
        sharedInterface.attachNativeObject(nativeObject)
    }

    override fun destroy() {
        sharedInterface.destroy()
    }

    override fun onPermissionResult(permissionResults: ArrayList<String>, requestCode: Int) {
        sharedInterface.onPermissionResult(permissionResults, requestCode)
    }

    override fun releaseActivity() {
        // Clears the activity's presenter and callback before finishing it, so the activity no
        // longer points back here.
        contextRef?.let {
            (contextRef as HyprMXBrowserActivity).presenter = null
            (contextRef as HyprMXBrowserActivity).callback = null
        }
        contextRef?.let {
            (contextRef as HyprMXBrowserActivity).finish()
        }

        sharedInterface.destroy()

        // With contextRef nulled, a second releaseActivity skips the activity steps, though it
        // still calls destroy again.
        contextRef = null
        controller = null
        appContext = null

    }

    private fun configureToolbar() {
        // Each step runs only when contextRef is set. In that case it must be the browser activity
        // with its binding already present, or the cast or !! throws.
        contextRef?.let {
            (contextRef as HyprMXBrowserActivity).binding!!.navBar.backButton.isEnabled = false
        }
        contextRef?.let {
            (contextRef as HyprMXBrowserActivity).binding!!.navBar.forwardButton.isEnabled = false
        }
        contextRef?.let {
            (contextRef as HyprMXBrowserActivity).binding!!.toolbar.titleView.text = ""
        }
        contextRef?.let {
            (contextRef as HyprMXBrowserActivity).binding!!.toolbar.closeButton.isEnabled = true
        }
    }
}
