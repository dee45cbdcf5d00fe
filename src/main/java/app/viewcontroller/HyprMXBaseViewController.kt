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
import background.BackgroundState
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.activity.e_2
import com.hyprmx.android.sdk.utility.HyprMXLog
import app.controller.SdkController
import core.SdkListener
import d5.V0
import dialog.DefaultDialogView
import dialog.DialogHost
import dialog.DialogPresenter
import webview.dialog.WebViewPresenter
import events.ActivityResultListener
import events.EventPublisher
import fullscreen.FullScreenNativeObject
import fullscreen.FullScreenSharedConnector
import fullscreen.FullScreenSharedInterface
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lifecycle.DefaultLifecycleEventAdapter
import lifecycle.LifecycleEventAdapter
import model.BaseAd
import network.NetworkConnectionListener
import network.NetworkConnectionMonitor
import overlay.DefaultImageCapturer
import overlay.DefaultOverlay
import overlay.ImageCapturer
import overlay.Overlay
import powersave.PowerSaveMode
import resources.R
import utility.ClickListenerWrapper
import utility.InternetConnectionDialog
import utility.UiUtils
import webview.WebViewFactory
import kotlin.coroutines.CoroutineContext
import kotlin.math.floor

/**
 * Abstract base controller for a full-screen ad activity. Several interfaces are delegated to
 * injected objects, so calls such as publishEvent and setNativeObject go straight to those
 * delegates.
 */
abstract class HyprMXBaseViewController(
    val activity: AppCompatActivity,
    val savedInstanceState: Bundle?,
    val hyprMXBaseViewControllerListener: e_2,
    val activityResultListener: ActivityResultListener,
    val powerSaveMode: PowerSaveMode,
    webViewFactory: WebViewFactory,
    val backgroundState: BackgroundState?,
    val baseAd: BaseAd,
    scope: CoroutineScope,
    val mainDispatcher: CoroutineDispatcher,
    val networkConnectionMonitor: NetworkConnectionMonitor,
    val internetConnectionDialog: InternetConnectionDialog,
    val job: Job,
    eventPublisher: EventPublisher,
    val lifecycleEventAdapter: LifecycleEventAdapter,
    val hyprMXOverlay: Overlay,
    val imageCapturer: ImageCapturer,
    val fullScreenSharedConnector: FullScreenSharedConnector
) : ViewTreeObserver.OnGlobalLayoutListener, LifecycleObserver, DialogHost, WebViewPresenter, CoroutineScope,
    InternetConnectionDialog by internetConnectionDialog, NetworkConnectionListener,
    LifecycleEventAdapter by lifecycleEventAdapter, ImageCapturer by imageCapturer, FullScreenSharedInterface,
    FullScreenSharedConnector by fullScreenSharedConnector,
    SdkListener {

    /**
     * Default wiring: coroutines run on Dispatchers.Main, and the job is built by V0.a from the
     * scope's Job, which may be null when the scope has none.
     */
    constructor(
        activity: AppCompatActivity,
        savedInstanceState: Bundle?,
        hyprMXBaseViewControllerListener: e_2,
        activityResultListener: ActivityResultListener,
        powerSaveMode: PowerSaveMode,
        webViewFactory: WebViewFactory,
        backgroundState: BackgroundState?,
        baseAd: BaseAd,
        scope: CoroutineScope,
        networkConnectionMonitor: NetworkConnectionMonitor,
        internetConnectionDialog: InternetConnectionDialog,
        eventPublisher: EventPublisher,
        fullScreenSharedConnector: FullScreenSharedConnector
    ) : this(
        activity,
        savedInstanceState,
        hyprMXBaseViewControllerListener,
        activityResultListener,
        powerSaveMode,
        webViewFactory,
        backgroundState,
        baseAd,
        scope,
        Dispatchers.Main,
        networkConnectionMonitor,
        internetConnectionDialog,
        V0.a(scope.coroutineContext[Job]),
        eventPublisher,
        DefaultLifecycleEventAdapter(eventPublisher, scope),
        DefaultOverlay(activity, true, 2),
        DefaultImageCapturer(),
        fullScreenSharedConnector
    )

    abstract fun onRestoreState(savedState: Bundle)

    lateinit var layout: RelativeLayout
    var isStopped = false
    val dialogPresenter = DialogPresenter(DefaultDialogView(), this, this)

    var alertDialog: AlertDialog? = null
    var isReady = false
    /**
     * Every coroutine launched on this controller shares this job and runs on the main dispatcher,
     * so cancelling the job stops all of them.
     */
    final override val coroutineContext: CoroutineContext
        get() = job + mainDispatcher + CoroutineName("HyprMXBaseViewController")

    /**
     * This runs before the webView property below is initialised, because Kotlin runs initialisers
     * in declaration order. The listener is registered only when the SDK component is non-null.
     */
    init {
        setNativeObject(FullScreenNativeObject(this, this))
        SdkController.getInstance().component?.addListener(this)
    }

    var webView = webViewFactory.createWebView(identifier(), baseAd.adType).apply {
        setContainingActivity(activity)
        initialize(identifier(), baseAd.adType)
    }

    /**
     * Sizes start at -1, so the first layout pass always reports a size to the connector.
     */
    var lastWidth = -1
    var lastHeight = -1

    fun onCreate() {
        publishEvent("onCreate")
        createLayout()
        // lock the activity to the orientation the ad asks for
        when (baseAd.orientation.ordinal) {
            // Ordinal 0 locks portrait and 1 locks landscape; any other ordinal leaves the
            // orientation unchanged. The cast throws if the listener is not a
            // HyprMXOfferViewerActivity.
            0 -> (hyprMXBaseViewControllerListener as HyprMXOfferViewerActivity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            1 -> (hyprMXBaseViewControllerListener as HyprMXOfferViewerActivity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        // Restore runs after createLayout, so subclasses can rely on layout existing.
        savedInstanceState?.let {
            onRestoreState(it)
        }
    }

    /**
     * Dialogs are dismissed before the activity's window goes away. Cleanup is launched before
     * destroy, and both run on the main dispatcher in that order.
     */
    open fun onDestroy() {
        publishEvent("onDestroy")
        (dialogPresenter.view as DefaultDialogView).dialog?.dismiss()
        alertDialog?.dismiss()
        internetConnectionDialog.dismissDialog()
        launch(block = CleanupCoroutine(this))
        launch(block = DestroyCoroutine(this))
    }

    fun onStop() {
        publishEvent("onStop")
        fullScreenSharedConnector.setVisible(false)
        networkConnectionMonitor.stopMonitoring(this)
        // Layout is lateinit, so this throws if onStop runs before createLayout.
        layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // Cleanup runs here only if the controller was already marked stopped.
        if (isStopped) {
            launch(block = CleanupCoroutine(this))
        }
    }

    open fun createLayout() {
        layout = RelativeLayout(activity).apply {
            id = R.id.layout
        }

        val layout = this.layout.apply {
            setBackgroundColor(Color.BLACK)
        }
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        activity.setContentView(layout, layoutParams)

    }

    /**
     * Only real size changes reach the connector. For example, if pxToDp returns 360.7 by 640.2,
     * the connector gets 360 by 640.
     */
    final override fun onGlobalLayout() {
        val width = layout.width
        val height = layout.height

        if ((lastHeight != height) || (lastWidth != width)) {
            lastHeight = height
            lastWidth = width
            // the connector expects the size in dp
            UiUtils.let { helpers ->
                val dpWidth =
                    floor(helpers.pxToDp(width, activity.baseContext)).toInt()
                val dpHeight =
                    floor(helpers.pxToDp(lastHeight, activity.baseContext)).toInt()
                fullScreenSharedConnector.onSizeChanged(dpWidth, dpHeight)
            }
        }
    }

    /**
     * The enabled flag is not used; the work just moves to the main thread.
     */
    override suspend fun onStateChanged(enabled: Boolean) {
        withContext(Dispatchers.Main, StateChangeCoroutine())
    }

    override suspend fun onMessage(message: String?) {
        withContext(Dispatchers.Main, MessageCoroutine(this, message))
    }

    final override fun finishActivity() {
        activity.finish()
    }

    fun onOfferCancelled(dialogInterface: DialogInterface) {
        dialogInterface.dismiss()
    }

    fun showOfferCancelDialog(
        d: HyprMXBaseViewController,
        message: String,
        negativeBtnText: String,
        positiveBtnText: String
    ) {
        HyprMXLog.d("Displaying offerCancelAlertDialog")
        // The wrapper is bound to the dialog after create(), further down.
        val cancelHandler = ClickListenerWrapper { dialog, which -> onCancelConfirmed(d, dialog, which) }
        val alertDialog = AlertDialog.Builder(d.activity)
            .setMessage(message)
            .setPositiveButton(positiveBtnText, null)
            .setNegativeButton(negativeBtnText, cancelHandler)
            .setCancelable(true)
            .setOnCancelListener { onOfferCancelled(it) }
            .create().apply {
                setCanceledOnTouchOutside(true)
                // A dialog is not shown on a finishing activity, but it is still stored in
                // alertDialog so onDestroy can dismiss it.
                if (!d.activity.isFinishing) {
                    HyprMXLog.d("Displaying offerCancelAlertDialog")
                    show()
                } else {
                    HyprMXLog.d("Not displaying offerCancelAlertDialog because activity is finishing")
                }
            }
        cancelHandler.attach(alertDialog)
        d.alertDialog = alertDialog
    }


    /**
     * The dialog is dismissed only while it is showing. The connector is told about the exit in
     * every case.
     */
    fun onCancelConfirmed(controller: HyprMXBaseViewController, dialogInterface: DialogInterface, which: Int) {
        val alertDialog = controller.alertDialog
        if (alertDialog != null && alertDialog.isShowing) {
            dialogInterface.dismiss()
        }
        controller.launch(block = ConnectorResumeCoroutine(controller))
    }

}
