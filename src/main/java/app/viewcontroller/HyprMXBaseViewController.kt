/*
 * Runs a full-screen ad viewer for an activity. It builds a black full-screen layout, shows the
 * ad's web view, and passes lifecycle, layout size, network and SDK state on to the shared
 * full-screen connector and the view model. Requests from the ad, such as dialogs, toasts,
 * browsers, permissions, orientation, image capture, sharing and thank-you pages, arrive as
 * suspend calls. Most are handed to small coroutine objects, and several are forced onto the main
 * thread with withContext. The controller's own launches run in a scope made of its job and the
 * main dispatcher, so cancelling that job stops all of them. onCreate must run before onStop,
 * because onStop reads the layout that onCreate builds.
 */
package app.viewcontroller

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import app.measurement.AdContainer
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.activity.HyprMXBaseViewControllerListener
import com.hyprmx.android.sdk.utility.HyprMXLog
import app.controller.HyprMXDelegate
import kotlinx.coroutines.SupervisorJob
import webview.dialog.AdDialogPresenter
import webview.dialog.AndroidJsAlertDialogView
import webview.dialog.JsAlertPresenter
import webview.dialog.WebViewPresenter
import app.presentation.PresentationController
import app.presentation.ViewModel
import app.dispatch.PresenterBridge
import app.fullscreen.FullScreenSharedConnector
import app.fullscreen.FullScreenSharedInterface
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import bridge.LifecycleEventDispatcher
import bridge.ScopedPublisher
import app.model.Ad
import app.network.NetworkConnectionListener
import app.network.NetworkConnectionMonitor
import overlay.session.ActivityResultHandler
import overlay.session.ImageChooser
import overlay.session.NativeBridge
import overlay.session.NativeOverlayBridge
import app.power.PowerSaveModeListener
import resources.R
import app.media.DialogButtonListener
import app.media.InternetConnectionDialog
import app.media.pxToDp
import app.webview.WebViewFactory
import kotlin.coroutines.CoroutineContext
import kotlin.math.floor

/**
 * Most interfaces are implemented by delegation, so dialog, lifecycle, activity-result and
 * connector calls go straight to the injected objects. Passing a different object for one of those
 * arguments changes that behaviour without subclassing.
 */
abstract class HyprMXBaseViewController(
    val activity: AppCompatActivity,
    val savedInstanceState: Bundle?,
    val listener: HyprMXBaseViewControllerListener,
    val activityResultListener: PresentationController,
    val powerSaveMode: PowerSaveModeListener,
    webViewFactory: WebViewFactory,
    val adContainer: AdContainer?,
    val baseAd: Ad,
    scope: CoroutineScope,
    val mainDispatcher: CoroutineDispatcher,
    val networkConnectionMonitor: NetworkConnectionMonitor,
    val internetConnectionDialog: InternetConnectionDialog,
    val job: Job,
    eventPublisher: ViewModel,
    val lifecycleEventAdapter: LifecycleEventDispatcher,
    val hyprMXOverlay: NativeBridge,
    val imageCapturer: ActivityResultHandler,
    val fullScreenSharedConnector: FullScreenSharedConnector
) : ViewTreeObserver.OnGlobalLayoutListener, LifecycleObserver, AdDialogPresenter, WebViewPresenter, CoroutineScope,
    InternetConnectionDialog by internetConnectionDialog, NetworkConnectionListener,
    LifecycleEventDispatcher by lifecycleEventAdapter, ActivityResultHandler by imageCapturer, FullScreenSharedInterface,
    FullScreenSharedConnector by fullScreenSharedConnector,
    SdkStateListener {

    /**
     * Default wiring: coroutines run on Dispatchers.Main, and the job is a SupervisorJob under the
     * scope's Job, which may be null when the scope has none.
     */
    constructor(
        activity: AppCompatActivity,
        savedInstanceState: Bundle?,
        listener: HyprMXBaseViewControllerListener,
        activityResultListener: PresentationController,
        powerSaveMode: PowerSaveModeListener,
        webViewFactory: WebViewFactory,
        adContainer: AdContainer?,
        baseAd: Ad,
        scope: CoroutineScope,
        networkConnectionMonitor: NetworkConnectionMonitor,
        internetConnectionDialog: InternetConnectionDialog,
        eventPublisher: ViewModel,
        fullScreenSharedConnector: FullScreenSharedConnector
    ) : this(
        activity,
        savedInstanceState,
        listener,
        activityResultListener,
        powerSaveMode,
        webViewFactory,
        adContainer,
        baseAd,
        scope,
        Dispatchers.Main,
        networkConnectionMonitor,
        internetConnectionDialog,
        SupervisorJob(scope.coroutineContext[Job]),
        eventPublisher,
        ScopedPublisher(eventPublisher, scope),
        NativeOverlayBridge(activity, reuseOverlay = true),
        ImageChooser(),
        fullScreenSharedConnector
    )

    /**
     * Called from onCreate only when a saved Bundle was given, and only after createLayout, so an
     * override can restore into views that already exist.
     */
    abstract fun onRestoreState(savedState: Bundle)

    /**
     * Set by createLayout. Reading it before onCreate throws, because it is lateinit.
     */
    lateinit var layout: RelativeLayout
    /**
     * Read in onStop. When it is true, stopping the activity also launches the reward coroutine.
     */
    var isStopped = false
    /**
     * Gets this controller as both of its collaborators. onDestroy and ShowDialogCoroutine cast
     * its view back to AndroidJsAlertDialogView to reach the dialog that is showing.
     */
    val dialogPresenter = JsAlertPresenter(AndroidJsAlertDialogView(), this, this)

    /**
     * The offer-cancel dialog last built by showOfferCancelDialog. onCancelConfirmed checks
     * whether it is showing, and onDestroy dismisses it.
     */
    var alertDialog: AlertDialog? = null
    var isCleanedUp = false

    /**
     * The ad's view model, as the controllers ask and tell it.
     */
    val presenter = OfferPresenter(eventPublisher)

    /**
     * Used while webView is initialised, so presenter has to be declared above webView. Kotlin
     * initialises properties in declaration order, so moving presenter below webView would break
     * this.
     */
    fun identifier(): String = presenter.viewModelIdentifier()
    /**
     * Every launch on this controller becomes a child of job and runs on the main dispatcher. The
     * name labels those coroutines in debugging output.
     */
    final override val coroutineContext: CoroutineContext
        get() = job + mainDispatcher + CoroutineName("HyprMXBaseViewController")

    /**
     * Runs after presenter and dialogPresenter are set but before webView. It registers a bridge
     * to this controller as the native object. It subscribes to SDK state changes only if
     * getSdkController returns a controller; if it returns null, no listener is added.
     */
    init {
        setNativeObject(PresenterBridge(this, this))
        HyprMXDelegate.getSdkController()?.addListener(this)
    }

    /**
     * Fetched for this ad's identifier and user agent, tied to the hosting activity, and bound to
     * the same view-model identifier that presenter uses.
     */
    var webView = webViewFactory.getWebView(identifier(), baseAd.userAgent).apply {
        containingActivity = activity
        bindViewModel(identifier(), baseAd.userAgent)
    }

    /**
     * Last layout size in pixels. Starting at -1 means the first layout pass always counts as a
     * change, so the connector always gets an initial size.
     */
    var lastWidth = -1
    var lastHeight = -1

    /**
     * The lifecycle event goes out first. The layout is built before saved state is restored, and
     * network monitoring starts between the two.
     */
    fun onCreate() {
        dispatchLifecycleEvent("onCreate")
        createLayout()
        networkConnectionMonitor.startMonitoring(this)
        // lock the activity to the orientation the ad asks for
        when (baseAd.orientation.ordinal) {
            0 -> (listener as HyprMXOfferViewerActivity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            1 -> (listener as HyprMXOfferViewerActivity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        savedInstanceState?.let {
            onRestoreState(it)
        }
    }

    /**
     * Dialogs are dismissed before the activity's window goes away. Cleanup is launched before
     * destroy, and both run on the main dispatcher in that order. An activity that Android
     * destroys to make again from its saved state keeps its ad.
     */
    open fun onDestroy() {
        dispatchLifecycleEvent("onDestroy")
        (dialogPresenter.jsAlertDialogView as AndroidJsAlertDialogView).alertDialog?.dismiss()
        alertDialog?.dismiss()
        internetConnectionDialog.dismissDialog()
        if (activity.isFinishing) launch { AdRewardCoroutine(this@HyprMXBaseViewController)() }
        launch { DestroyViewCoroutine(this@HyprMXBaseViewController)() }
    }

    /**
     * Hides the ad on the connector, stops network callbacks and removes the layout listener.
     */
    fun onStop() {
        dispatchLifecycleEvent("onStop")
        fullScreenSharedConnector.setVisible(false)
        networkConnectionMonitor.stopMonitoring(this)
        // Only createLayout adds this listener, so size reports stop from here on.
        layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // launch does not run the block at once. The reward coroutine runs on the main dispatcher
        // after onStop returns.
        if (isStopped) {
            launch { AdRewardCoroutine(this@HyprMXBaseViewController)() }
        }
    }

    /**
     * Open for subclasses that want a different root view. An override must still assign layout
     * and register the global layout listener, because onStop removes that listener and
     * onGlobalLayout reads layout.
     */
    open fun createLayout() {
        layout = RelativeLayout(activity).apply {
            id = R.id.layout
        }

        layout.setBackgroundColor(Color.BLACK)
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        // The black, centred, full-size RelativeLayout becomes the activity's whole content.
        activity.setContentView(layout, layoutParams)
        // Registering here makes onGlobalLayout report the first measured size and every later
        // change.
        layout.viewTreeObserver.addOnGlobalLayoutListener(this)

    }

    /**
     * Called on every layout pass, but only a change in width or height reaches the connector. The
     * dp values are floored, so if pxToDp returns 360.7 the connector gets 360.
     */
    final override fun onGlobalLayout() {
        val width = layout.width
        val height = layout.height

        if ((lastHeight != height) || (lastWidth != width)) {
            lastHeight = height
            lastWidth = width
            // the connector expects the size in dp
            run {
                val dpWidth =
                    floor(pxToDp(width, activity.baseContext)).toInt()
                val dpHeight =
                    floor(pxToDp(lastHeight, activity.baseContext)).toInt()
                fullScreenSharedConnector.onSizeChanged(dpWidth, dpHeight)
            }
        }
    }

    /**
     * The work moves to the main thread, where a disabled SDK finishes the activity.
     */
    override suspend fun onStateChanged(enabled: Boolean) {
        withContext(Dispatchers.Main, StateChangeCoroutine(this, enabled))
    }

    /**
     * MessageCoroutine handles the message, which may be null, on the main thread.
     */
    override suspend fun onMessage(message: String?) {
        withContext(Dispatchers.Main, MessageCoroutine(this, message))
    }

    /**
     * Marked final, so subclasses cannot change how cleanup closes the viewer.
     */
    final override fun finishActivity() {
        activity.finish()
    }

    /**
     * A new initialize replaces the core: the ad is dismissed through the old one first, so the
     * app hears onAdClosed, then the viewer closes.
     */
    override fun cleanup() {
        // UNDISPATCHED runs the reward coroutine at once on the calling thread, up to its first
        // suspension point. That part therefore runs before finishActivity, rather than waiting in
        // the dispatcher queue.
        launch(start = CoroutineStart.UNDISPATCHED) { AdRewardCoroutine(this@HyprMXBaseViewController)() }
        finishActivity()
    }

    /**
     * Runs when the offer-cancel dialog is cancelled by back or an outside touch. The user stays
     * in the ad.
     */
    fun onOfferCancelled(dialogInterface: DialogInterface) {
        dialogInterface.dismiss()
    }

    /**
     * The positive button has no listener, so it only closes the dialog and the ad continues. Only
     * the negative button leads to onCancelConfirmed.
     */
    fun showOfferCancelDialog(
        message: String,
        negativeBtnText: String,
        positiveBtnText: String
    ) {
        HyprMXLog.d("Displaying offerCancelAlertDialog")
        // The handler is attached to the dialog only after create, because the dialog does not
        // exist yet when the buttons are set.
        val cancelHandler = DialogButtonListener { dialog, which -> onCancelConfirmed(this, dialog, which) }
        val alertDialog = AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(positiveBtnText, null)
            .setNegativeButton(negativeBtnText, cancelHandler)
            .setCancelable(true)
            .setOnCancelListener { onOfferCancelled(it) }
            .create().apply {
                setCanceledOnTouchOutside(true)
                // A finishing activity gets no new window, so the dialog is built but not shown.
                // It is still stored below.
                if (!activity.isFinishing) {
                    HyprMXLog.d("Displaying offerCancelAlertDialog")
                    show()
                } else {
                    HyprMXLog.d("Not displaying offerCancelAlertDialog because activity is finishing")
                }
            }
        cancelHandler.attach(alertDialog)
        // Stored even when it was never shown. onCancelConfirmed then sees isShowing false and
        // skips the dismiss.
        this.alertDialog = alertDialog
    }


    fun onCancelConfirmed(controller: HyprMXBaseViewController, dialogInterface: DialogInterface, which: Int) {
        val alertDialog = controller.alertDialog
        // The dismiss depends on the stored dialog being visible, while the dismiss itself goes to
        // the dialogInterface passed in.
        if (alertDialog != null && alertDialog.isShowing) {
            dialogInterface.dismiss()
        }
        // Launched on the controller's main-dispatcher scope, so onExitPressed runs after this
        // button callback returns.
        controller.launch(block = ExitPressedCoroutine(controller))
    }


    /**
     * Regaining the network closes the error dialog shown by onNetworkLost.
     */
    override fun onNetworkAvailable() {
        internetConnectionDialog.dismissDialog()
    }

    override fun onNetworkLost() {
        // The callback given to the error dialog finishes the activity.
        internetConnectionDialog.showNetworkErrorDialog(activity) { activity.finish() }
    }

    /**
     * Runs in the caller's context. showToast, showErrorDialog, both browser calls and showDialog
     * switch to Dispatchers.Main instead.
     */
    override suspend fun permissionRequest(permissions: String, requestCode: Int) =
        RequestPermissionsCoroutine(permissions, this, requestCode)()

    override suspend fun showToast(messageId: Int) = withContext(Dispatchers.Main, ShowToastCoroutine(this, messageId))

    /**
     * okDialogCoroutine is called inside a Dispatchers.Main block, so the error dialog is built on
     * the main thread.
     */
    override suspend fun showErrorDialog(message: String) = withContext(Dispatchers.Main) { okDialogCoroutine(message) }

    /**
     * Whether the user may leave the ad: back and the close buttons do nothing while it is false.
     */
    var closable = true

    override suspend fun setClosable(closable: Boolean) {
        HyprMXLog.d("setClosable($closable)")
        this.closable = closable
    }

    override suspend fun showPlatformBrowser(url: String) = withContext(Dispatchers.Main, OpenPlatformBrowserCoroutine(this, url))

    override suspend fun showHyprMXBrowser(viewModelIdentifier: String) =
        withContext(Dispatchers.Main, OpenHyprMXBrowserCoroutine(this, viewModelIdentifier))

    override suspend fun setOrientationProperties(allowOrientationChange: Boolean, forceOrientationChange: String) =
        setOrientationCoroutine(forceOrientationChange, this, allowOrientationChange)

    override suspend fun reportPowerState() = reportPowerStateCoroutine(this)

    override suspend fun captureImage() = ActivityLaunchCoroutine(this)()

    /**
     * The exit text becomes the negative button and the continue text the positive one. Unlike
     * showErrorDialog, this does not switch to Dispatchers.Main, so the dialog is built on the
     * calling thread.
     */
    override suspend fun showCancelDialog(message: String, exitButton: String, continueButton: String) =
        showOfferCancelDialog(message, exitButton, continueButton)

    override suspend fun openShareSheet(data: String) = ShareSheetCoroutine(this, data)()

    /**
     * The URL is kept on the ad, so a restored viewer can show the page again.
     */
    override suspend fun loadThankYouPage(url: String) {
        baseAd.thankYouPageUrl = url
        // The page loads with the ad's stored user agent, not one chosen by the caller.
        webView.loadUrl(url, baseAd.userAgent)
    }

    override suspend fun showDialog(jsonConfiguration: String) = withContext(Dispatchers.Main, ShowDialogCoroutine(this, jsonConfiguration))

    /**
     * Like captureImage and openShareSheet, this invokes its coroutine object directly in the
     * caller's context.
     */
    override suspend fun openOutsideApplication(url: String) = OpenExternalUrlCoroutine(this, url)()
}
