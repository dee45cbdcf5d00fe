/*
 * Shows a thank-you web page after an ad inside a full-screen activity, or closes the activity
 * when there is nothing to show. createLayout puts the base web view inside a black offer
 * container and lays an invisible black container over it. When saved state is restored, the
 * controller loads the ad's thank-you URL if the payout is complete. Otherwise it marks the ad
 * complete, stops itself, ends and clears any measurement session, and finishes the activity.
 * Scripts reach the page as javascript: URLs through the same web view.
 */
package app.viewcontroller

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import android.view.WindowInsets
import app.presentation.PresentationController
import app.presentation.ViewModel
import app.model.Ad
import app.device.ClientErrorController
import app.fullscreen.FullScreenSharedConnector
import app.media.HyprMXErrorType
import app.media.InternetConnectionDialog
import app.media.applyWindowInsetsToViews
import app.network.NetworkConnectionMonitor
import app.measurement.AdContainer
import app.power.PowerSaveModeListener
import app.resources.R
import app.webview.WebViewFactory
import com.hyprmx.android.sdk.activity.HyprMXBaseViewControllerListener
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope

internal class ThankYouViewController(
    activity: AppCompatActivity,
    savedInstanceState: Bundle?,
    ad: Ad,
    hyprMXBaseViewControllerListener: HyprMXBaseViewControllerListener,
    webViewFactory: WebViewFactory,
    private val clientErrorController: ClientErrorController,
    activityResultListener: PresentationController,
    adContainer: AdContainer?,
    powerSaveMode: PowerSaveModeListener,
    scope: CoroutineScope,
    networkConnectionMonitor: NetworkConnectionMonitor,
    internetConnectionDialog: InternetConnectionDialog,
    eventPublisher: ViewModel,
    fullScreenSharedConnector: FullScreenSharedConnector
) : HyprMXBaseViewController(
    activity = activity,
    savedInstanceState = savedInstanceState,
    listener = hyprMXBaseViewControllerListener,
    activityResultListener = activityResultListener,
    powerSaveMode = powerSaveMode,
    webViewFactory = webViewFactory,
    adContainer = adContainer,
    baseAd = ad,
    scope = scope,
    networkConnectionMonitor = networkConnectionMonitor,
    internetConnectionDialog = internetConnectionDialog,
    eventPublisher = eventPublisher,
    fullScreenSharedConnector = fullScreenSharedConnector
) {

    /**
     * Black full-screen container that holds the web view; it is assigned in createLayout, so
     * reading it before then throws.
     */
    internal lateinit var offerContainer: RelativeLayout
    /**
     * Invisible black container layered over offerContainer; it stays null until createLayout
     * runs.
     */
    internal var hiddenContainer: RelativeLayout? = null

    override fun createLayout() {
        // The base layout is built first because layout and webView are used below.
        super.createLayout()

        offerContainer = RelativeLayout(activity).apply { id = R.id.offerContainer }
        offerContainer.setBackgroundColor(Color.BLACK)

        // Added before hiddenContainer, so it is drawn underneath it.
        layout.addView(offerContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        webView.id = R.id.webView
        webView.setBackgroundColor(Color.BLACK)
        offerContainer.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Combines display cutout and system bar insets into one mask and applies them to the
        // offer container only.
        applyWindowInsetsToViews(offerContainer, WindowInsets.Type.displayCutout() or WindowInsets.Type.systemBars())

        hiddenContainer = RelativeLayout(activity)
        hiddenContainer!!.id = R.id.hiddenContainer
        // INVISIBLE keeps the container's layout space but draws nothing.
        hiddenContainer!!.visibility = View.INVISIBLE
        hiddenContainer!!.setBackgroundColor(Color.BLACK)
        layout.addView(hiddenContainer, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Only a complete payout with a thank-you URL keeps the activity open; every other path
     * finishes it.
     */
    override fun onRestoreState(savedInstanceState: Bundle) {
        if (baseAd.isPayoutComplete()) {
            if (baseAd.thankYouUrl() != null) {
                HyprMXLog.d("loading thank you url")
                baseAd.thankYouUrl()?.let {
                    webView.loadUrl(it, null)
                }
                return
            } else {
                // A complete payout without a URL is reported as an internal error, then closed
                // the same way as an unfinished payout.
                clientErrorController.reportClientError(HyprMXErrorType.HYPRErrorTypeSDKInternalError, "thank you url cannot be null, when payout is complete.", 4)

                baseAd.markComplete()
                isStopped = true
                // Ends any measurement ad session and clears both references, so the container
                // keeps no stale session.
                adContainer?.let { container ->
                    container.omSession?.let { session ->
                        session.adSession?.finish()
                        session.adSession = null
                    }
                    container.omSession = null
                }
            }
        } else {
            // If the payout is not complete, the ad is marked complete and the controller stops
            // without showing a page.
            baseAd.markComplete()
            isStopped = true
            adContainer?.let { container ->
                container.omSession?.let { session ->
                    session.adSession?.finish()
                    session.adSession = null
                }
                container.omSession = null
            }
        }
        // Both closing paths reach this line; the URL path returns before it.
        activity.finish()
    }

    override fun evaluateJavascript(script: String) {
        // The script is wrapped as a URL, so script "foo()" loads as "javascript:foo()".
        webView.loadUrl("javascript:$script", null)
    }
}
