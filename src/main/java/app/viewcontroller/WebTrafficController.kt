/*
 * Drives a web traffic ad screen. createLayout inflates the layout, puts the web view into the
 * container's stub slot and builds the header and footer presenters, so it must run before any
 * header, footer or countdown call. The presenter calls the suspend methods, and each one switches
 * to the main thread before touching views, often through small helper coroutine objects. Header
 * and footer taps come back through the listener interfaces and are mostly forwarded to the
 * presenter. The countdown value lives in countdownSeconds, and its running job is kept in
 * pendingJob so that navigation can cancel it.
 */
package app.viewcontroller

import app.R
import app.model.WebTrafficAd
import app.device.SdkConfigurator
import app.fullscreen.FullScreenSharedConnector
import app.footer.FooterPresenter
import app.header.WebTrafficHeaderListener
import app.header.WebTrafficHeaderPresenter
import app.media.ImageCacheManager
import app.media.applyWindowInsetsToViews
import app.media.InternetConnectionDialog
import app.network.NetworkConnectionMonitor
import app.measurement.AdContainer
import app.power.PowerSaveModeListener
import app.presentation.PresentationController
import app.presentation.ViewModel
import app.webview.WebViewContainer
import app.webview.WebViewFactory

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import android.view.WindowInsets

import com.hyprmx.android.sdk.activity.HyprMXBaseViewControllerListener
import com.hyprmx.android.sdk.footer.FooterContract
import com.hyprmx.android.sdk.footer.FooterFragment
import com.hyprmx.android.sdk.header.WebTrafficHeaderFragment
import com.hyprmx.android.sdk.utility.HyprMXLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.Locale
import java.util.UnknownFormatConversionException

/**
 * Passes the shared dependencies up to the base controller. It keeps the ad for its header and
 * footer models and the image cache for the footer presenter.
 */
class WebTrafficController(
    activity: AppCompatActivity,
    bundle: Bundle?,
    distributorId: String,
    internal val ad: WebTrafficAd,
    viewControllerListener: HyprMXBaseViewControllerListener,
    eventController: SdkConfigurator,
    private val imageCacheManager: ImageCacheManager,
    webViewFactory: WebViewFactory,
    activityResultListener: PresentationController,
    adContainer: AdContainer?,
    powerSaveMode: PowerSaveModeListener,
    scope: CoroutineScope,
    networkConnectionMonitor: NetworkConnectionMonitor,
    internetConnectionDialog: InternetConnectionDialog,
    eventPublisher: ViewModel,
    fullScreenSharedConnector: FullScreenSharedConnector
) : HyprMXBaseViewController(
    activity,
    bundle,
    viewControllerListener,
    activityResultListener,
    powerSaveMode,
    webViewFactory,
    adContainer,
    ad,
    scope,
    networkConnectionMonitor,
    internetConnectionDialog,
    eventPublisher,
    fullScreenSharedConnector
), FooterContract.URLPresenter, FooterContract.NavigationPresenter, WebTrafficHeaderListener {

    /**
     * Both fragments are looked up from the activity's fragment manager in createLayout; reading
     * them earlier throws.
     */
    lateinit var footerFragment: FooterFragment
    lateinit var webTrafficHeaderFragment: WebTrafficHeaderFragment
    private lateinit var webTrafficLayout: RelativeLayout
    private lateinit var webTrafficContainer: RelativeLayout
    private lateinit var offerContainer: RelativeLayout

    /**
     * Remaining countdown seconds, set by startCountDownTimer and read when formatting or resuming
     * the timer.
     */
    internal var countdownSeconds = 0
    /**
     * When true, the next reloadWebView clears this flag and tears the old web view down through
     * destroyWebViewCoroutine on Dispatchers.IO.
     */
    internal var reloadPending = false
    /**
     * Holds only the most recently launched countdown job, which is the one prepareForNavigation
     * cancels.
     */
    internal var pendingJob: Job? = null

    internal lateinit var webTrafficHeaderPresenter: WebTrafficHeaderPresenter
    internal lateinit var footerPresenter: FooterPresenter


    override fun onDestroy() {
        // The web view is removed only while it still has a parent, and this happens before the
        // base teardown runs.
        if (webView.parent != null) {
            webTrafficContainer.removeView(webView)
        }
        super.onDestroy()
    }

    /**
     * Destroys and rebuilds the web view.
     * Note: The new web view will not contain the current page.
     */
    internal suspend fun reloadWebView() {
        // The old layout params are saved so the replacement web view takes the same place in the
        // container.
        val layoutParams = webView.layoutParams
        webTrafficContainer.removeView(webView)

        // Without a pending reload, the old view is stopped and destroyed directly on the caller's
        // context.
        if (!reloadPending) {
            webView.webView.stopLoading()
            webView.destroyWebView()
        } else {
            reloadPending = false
            withContext(Dispatchers.IO) {
                destroyWebViewCoroutine(this@WebTrafficController)
            }
        }
        // The new container is built on the activity's base context and bound to the presenter's
        // view model identifier and the ad's user agent.
        webView = WebViewContainer(activity.baseContext).apply {
            bindViewModel(presenter.viewModelIdentifier(), baseAd.userAgent)
            containingActivity = activity
        }
        webTrafficContainer.addView(webView, layoutParams)
    }

    override fun createLayout() {
        super.createLayout()

        // Inflating with attachToRoot set to true returns the parent layout, so the web traffic
        // root is then found by its id.
        webTrafficLayout = (activity.layoutInflater.inflate(R.layout.web_traffic, layout, true)
            .findViewById<RelativeLayout>(R.id.hyprmx_webtraffic)!!)
        webTrafficContainer = (webTrafficLayout.findViewById<RelativeLayout>(R.id.webtraffic_container)!!)
        // The stub only reserves a place: its layout params are handed to the web view, which
        // replaces it.
        val webViewStubView = webTrafficContainer.findViewById<View>(R.id.webview_stub)!!
        val layoutParams = webViewStubView.layoutParams
        webTrafficContainer.removeView(webViewStubView)
        webTrafficContainer.addView(webView, layoutParams)
        offerContainer = webTrafficLayout.findViewById<RelativeLayout>(R.id.offer_container)!!
        // Insets for display cutouts and system bars are applied to the offer container.
        applyWindowInsetsToViews(
            offerContainer, WindowInsets.Type.displayCutout()
                    or WindowInsets.Type.systemBars()
        )

        footerFragment = (activity.supportFragmentManager.findFragmentById(
            R.id.footer_fragment
        ) as FooterFragment)

        webTrafficHeaderFragment =
            activity.supportFragmentManager.findFragmentById(R.id.header_fragment) as WebTrafficHeaderFragment
        // The controller serves as both the URL presenter and the navigation presenter for the
        // footer. The header presenter gets the ad's availability as it stands at layout time.
        this.footerPresenter = FooterPresenter(
            this, this, ad.footerUiModel, footerFragment, true, imageCacheManager
        )

        this.webTrafficHeaderPresenter = WebTrafficHeaderPresenter(
            ad.headerUiModel, webTrafficHeaderFragment, presenter.isAdAvailable(), this
        )
    }

    override fun onRestoreState(savedInstanceState: Bundle) {
        presenter.restoreState()
    }

    override suspend fun showNextButton() {
        withContext(Dispatchers.Main) {
            WebTrafficHeaderUpdateCoroutine(this@WebTrafficController)(this)
        }
    }

    override suspend fun resumeCountDownTimer() {
        withContext(Dispatchers.Main) {
            countdownCoroutine()
        }
    }

    override fun evaluateJavascript(script: String) {
        // Scripts are sent as a javascript: URL through the container's loadUrl, so no result is
        // returned.
        webView.loadUrl("javascript:$script", null)
    }
    override suspend fun showWebTrafficHeader(pageCount: Int) {
        withContext(Dispatchers.Main) {
            PageCountUpdateCoroutine(this@WebTrafficController, pageCount)(this)
        }
    }

    override fun didTapBack() {
        webView.webView.goBack()
    }

    override fun didTapForward() {
        webView.webView.goForward()
    }

    override fun didTapIcon(position: Int) {
        HyprMXLog.d("did tap icon at index $position")
        presenter.onIconTapped(position)
    }

    override fun didTapURL(url: String) {
        HyprMXLog.d("did tap url $url")
        presenter.onUrlTapped(url)
    }

    override suspend fun pauseCountDownTimer() {
        withContext(Dispatchers.Main) {
            PauseCountdownCoroutine(this@WebTrafficController)(this)
        }
    }

    override suspend fun startCountDownTimer(startValue: Int) {
        withContext(Dispatchers.Main) {
            // The new start value is shown at once, before the timer coroutine is launched.
            countdownSeconds = startValue
            updateCountdownText()
            // The launched job replaces pendingJob, so any earlier job is no longer reachable
            // through it.
            pendingJob = this@WebTrafficController.launch(block = CountdownTimerCoroutine(this@WebTrafficController))
        }
    }

    suspend fun showCountdownText(text: String) {
        withContext(Dispatchers.Main) {
            webTrafficHeaderPresenter.view.setCountDown(text)
        }
    }

    /**
     * Title and reason are not used; only the message reaches the OK dialog.
     */
    suspend fun showError(title: String, reason: Int, message: String) {
        withContext(Dispatchers.Main) {
            okDialogCoroutine(message)
        }
    }

    override suspend fun setForwardButtonEnabled(enabled: Boolean) {
        withContext(Dispatchers.Main) {
            ForwardNavigationCoroutine(this@WebTrafficController, enabled)(this)
        }
    }

    suspend fun setFooterVisible(visible: Boolean) {
        withContext(Dispatchers.Main) {
            footerPresenter.view.setVisible(visible)
        }
    }

    override suspend fun setBackButtonEnabled(enabled: Boolean) {
        withContext(Dispatchers.Main) {
            setBackNavigationEnabledCoroutine(enabled)
        }
    }

    override suspend fun loadWebTrafficPage(url: String, pageIndex: Int, logoImage: String?) {
        withContext(Dispatchers.Main) {
            OpenWebPageCoroutine(pageIndex, this@WebTrafficController, ad.userAgent, url)(this)
        }
    }

    override fun didTapNext() {
        presenter.onNextTapped()
    }

    override fun didTapFinish() {
        presenter.onFinishTapped()
    }

    override fun didTapClose() {
        // Close taps are ignored unless the controller is closable.
        if (closable) fullScreenSharedConnector.onCloseClicked()
    }

    /**
     * A new page stops the countdown and the loading of the page before it.
     */
    internal fun prepareForNavigation() {
        pendingJob?.cancel()
        webView.webView.stopLoading()
    }

    /**
     * A finished web traffic ad is complete.
     */
    internal fun updateCompletionState(hasFinished: Boolean) {
        if (hasFinished) ad.markComplete()
    }

    override suspend fun showFinishButton() {
        withContext(Dispatchers.Main) {
            showFinishButtonCoroutine()
        }
    }

    internal fun updateCountdownText() {
        // Splits countdownSeconds into hours, minutes and seconds. For example, 3725 gives 5
        // seconds, 62 total minutes, 2 minutes and 1 hour, which prints as 1:02:05. In the same
        // way, 125 prints as 2:05 and 45 prints as :45.
        val builder = StringBuilder()
        val seconds = countdownSeconds.rem(60)
        val totalMinutes = (countdownSeconds - seconds).div(60)
        val minutes = totalMinutes.rem(60)
        val hour = (totalMinutes - minutes).div(60)

        if (hour > 0) {
            builder.append(String.format(Locale.US, "%d:%02d:%02d", hour, minutes, seconds))
        } else if (minutes > 0) {
            builder.append(String.format(Locale.US, "%d:%02d", minutes, seconds))
        } else {
            builder.append(String.format(Locale.US, ":%02d", seconds))
        }
        webTrafficHeaderPresenter.apply {
            // Showing the countdown hides the finish button, the next button and the spinner.
            view.hideFinishButton()
            view.hideNextButton()
            view.hideProgressSpinner()

            try {
                // The model's countDownFormat wraps the time text. If that format holds an unknown
                // conversion, the bare time text is shown instead.
                view.setCountDown(String.format(model.countDownFormat, builder.toString()))
            } catch (e: UnknownFormatConversionException) {
                HyprMXLog.e("UnknownFormatConversionException formatting time.  Using default time format.")
                view.setCountDown(builder.toString())
            }
        }
    }
}
