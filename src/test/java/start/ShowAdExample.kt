package start

import adserver.CoreJsServer
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import app.controller.HyprMXDelegate
import app.viewcontroller.WebTrafficController
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.core.HyprMXIf
import com.hyprmx.android.sdk.core.InitResult
import com.hyprmx.android.sdk.placement.HyprMXRewardedShowListener
import com.hyprmx.android.sdk.placement.Placement
import org.junit.Test
import preload.cache.PreloadController
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import java.time.Duration

/**
 * An app shows a rewarded ad of the Kotlin ad SDK, and the user watches it to the end: the SDK's
 * offer viewer loads each web traffic page with its countdown, the user taps Next when it shows
 * and Finish on the last page, and the app's listener hears the reward and the close. Settings:
 * -Dktsdk.offerPages (default 2 here) and -Dktsdk.countdownSeconds (default 3) of the ad server
 * stand-in; -Dktsdk.taps and the other settings of OfferPageUser for what the user taps on the
 * first page before. Run: mvn -o test -Dtest=start.ShowAdExample
 */
@RunWith(RobolectricTestRunner::class)
class ShowAdExample {

    @Test
    fun run() {
        if (System.getProperty("ktsdk.offerPages") == null) System.setProperty("ktsdk.offerPages", "2")
        val server = CoreJsServer.start()
        val app = RuntimeEnvironment.getApplication()
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.android.webview" })
        var initialized: InitResult? = null
        HyprMXDelegate.initialize(app, "1000", object : HyprMXIf.HyprMXInitializationListener {
            override fun onInitialized(result: InitResult) { initialized = result }
        })
        idleUntil { initialized != null }
        val placement = HyprMXDelegate.getPlacement("rewarded")
        var loaded: Boolean? = null
        placement.loadAd { loaded = it }
        idleUntil { loaded != null }
        println("initialized: $initialized, loaded: $loaded")
        if (loaded != true) return server.stop()
        val preloaded = (HyprMXDelegate.controller!!.appModule.webViewFactory.preloadController as PreloadController).preloadedWebViews.values.toList()
        println("web views the SDK preloaded for the ad: ${preloaded.size}")
        HyprMXDelegate.setAudioAdListener(object : HyprMXIf.HyprMXAudioAdListener {
            override fun onAdAudioStart() = println("listener: audio started")
            override fun onAdAudioEnd() = println("listener: audio ended")
        })

        var closed = false
        placement.showAd(object : HyprMXRewardedShowListener {
            override fun onAdStarted(placement: Placement) = println("listener: started")
            override fun onAdImpression(placement: Placement) = println("listener: impression")
            override fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int) = println("listener: rewarded $rewardValue $rewardName")
            override fun onAdDisplayError(placement: Placement, hyprMXError: HyprMXErrors) = println("listener: display error $hyprMXError")
            override fun onAdClosed(placement: Placement, finished: Boolean) {
                println("listener: closed, finished=$finished")
                closed = true
            }
        })
        var intent: android.content.Intent? = null
        idleUntil { intent = shadowOf(app).nextStartedActivity; intent != null }
        var viewer = Robolectric.buildActivity(HyprMXOfferViewerActivity::class.java, intent).setup()
        println("viewer shows the preloaded web view: ${(viewer.get().controller as WebTrafficController).webView in preloaded}")
        System.getProperty("ktsdk.taps")?.let { viewer = OfferPageUser(server, viewer).play(it.split(",")) }
        val controller = viewer.get().controller as WebTrafficController
        val header = controller.webTrafficHeaderFragment
        var lastShown = ""
        while (!viewer.get().isFinishing) {
            idle(1)
            val url = shadowOf(controller.webView.webView).lastLoadedUrl ?: ""
            val shown = "page $url, header '${header.titleView.text}' countdown '${header.countDownView.text.takeIf { header.countDownView.visibility == View.VISIBLE } ?: ""}'"
            if (shown != lastShown) println("viewer: $shown").also { lastShown = shown }
            listOf(header.nextButton, header.finishButton).firstOrNull { it.visibility == View.VISIBLE }?.let {
                println("user taps ${it.text}")
                it.performClick()
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        viewer.pause().stop().destroy()
        idleUntil { closed }
        server.stop()
    }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }
}
