package start

import adserver.CoreJsServer
import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Looper
import app.controller.HyprMXDelegate
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.core.HyprMXIf
import com.hyprmx.android.sdk.core.InitResult
import com.hyprmx.android.sdk.placement.HyprMXPlacementExpiryListener
import com.hyprmx.android.sdk.placement.HyprMXRewardedShowListener
import com.hyprmx.android.sdk.placement.Placement
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import java.time.Duration

/**
 * An app's part with the Kotlin ad SDK, under Robolectric and against the ad server stand-in
 * (adserver.CoreJsServer; its settings are system properties, e.g. -Dktsdk.coreVersion=2 to be
 * offered a core upgrade): sets consent, initializes, lists the placements, loads the rewarded
 * placement and shows it, opening the screen the SDK asks for as Android would and closing it after
 * a few seconds as the user would. It prints what the SDK answers. -Dktsdk.bidResponse loads with
 * that bid response, -Dktsdk.showDelaySeconds waits that long between load and show.
 */
@RunWith(RobolectricTestRunner::class)
class KtSdkExample {

    @Test
    fun run() {
        val server = CoreJsServer.start()
        println("ad server stand-in at ${server.baseUrl()}")
        val app = RuntimeEnvironment.getApplication()
        // A device with a system WebView, which the SDK needs.
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.android.webview" })

        HyprMXDelegate.setConsentStatus(ConsentStatus.CONSENT_GIVEN)
        var initialized: InitResult? = null
        println("state: ${HyprMXDelegate.getInitializationState()}")
        HyprMXDelegate.initialize(app, System.getProperty("ktsdk.distributorId", "1000"), object : HyprMXIf.HyprMXInitializationListener {
            override fun onInitialized(result: InitResult) {
                initialized = result
            }
        })
        idleUntil { initialized != null }
        println("initialized: $initialized, state: ${HyprMXDelegate.getInitializationState()}")
        if (initialized?.isSuccess != true) return server.stop()
        println("placements: ${HyprMXDelegate.getPlacements().joinToString { "${it.name} (${it.type})" }}")
        println("session token: ${HyprMXDelegate.sessionToken()}")

        val placement = HyprMXDelegate.getPlacement(System.getProperty("ktsdk.placement", "rewarded"))
        placement.setPlacementExpiryListener(object : HyprMXPlacementExpiryListener {
            override fun onAdExpired(placement: Placement) = println("ad expired: ${placement.name}")
        })
        var loaded: Boolean? = null
        val bidResponse = System.getProperty("ktsdk.bidResponse")
        if (bidResponse != null) {
            println("loading ${placement.name} with bid response '$bidResponse'")
            placement.loadAd(bidResponse) { loaded = it }
        } else {
            placement.loadAd { loaded = it }
        }
        idleUntil { loaded != null }
        println("loaded ${placement.name}: $loaded, ad available: ${placement.isAdAvailable()}")
        if (loaded != true) return server.stop()
        // The app waits before showing, e.g. until the player reaches a break.
        java.lang.Long.getLong("ktsdk.showDelaySeconds")?.let {
            println("waiting $it s before showing")
            idle(it)
            println("ad available: ${placement.isAdAvailable()}")
        }

        var closed = false
        placement.showAd(object : HyprMXRewardedShowListener {
            override fun onAdStarted(placement: Placement) = println("ad started: ${placement.name}")
            override fun onAdImpression(placement: Placement) = println("ad impression: ${placement.name}")
            override fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int) =
                println("ad rewarded: $rewardValue $rewardName")
            override fun onAdDisplayError(placement: Placement, hyprMXError: HyprMXErrors) = println("ad display error: $hyprMXError")
            override fun onAdClosed(placement: Placement, finished: Boolean) {
                println("ad closed, finished: $finished")
                closed = true
            }
        })
        idle(1)
        val screen = shadowOf(app).nextStartedActivity
        println("the SDK opens: ${screen?.component?.className}")
        if (screen != null) {
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(screen.component!!.className) as Class<Activity>, screen).setup()
            idle(java.lang.Long.getLong("ktsdk.watchSeconds", 5L))
            activity.get().finish()
            activity.pause().stop().destroy()
            idleUntil { closed }
        }
        server.stop()
    }

    private fun idle(seconds: Long) {
        repeat((seconds * 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }
}
