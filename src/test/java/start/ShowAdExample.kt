package start

import adserver.CoreJsServer
import android.content.pm.PackageInfo
import android.os.Looper
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.controller.HyprMXDelegate
import app.viewcontroller.WebTrafficController
import com.hyprmx.android.sdk.activity.HyprMXNoOffersActivity
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity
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
 * stand-in. Run: mvn -o test -Dtest=start.ShowAdExample
 *
 * With -Dktsdk.offerKind the server answers another kind of offer: thank_you (the user reads the
 * thank-you page and leaves it with back, Exit), required_info (the user first taps Continue on the
 * empty form, then fills it with -Dktsdk.formEntries, default "age=42,birthday=2000-01-02,nickname=Robi",
 * and taps Continue; a form still refused is left with back) or no_offers (the user taps OK).
 * -Dktsdk.backOnPage=<n>: on web-traffic page n the user presses back, taps Continue, presses back
 * again and taps Exit. -Dktsdk.taps and the other settings of OfferPageUser: what the user taps on
 * the first page before.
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
        when (intent?.component?.className) {
            HyprMXNoOffersActivity::class.java.name -> intent = noOffers(intent!!)
            HyprMXRequiredInformationActivity::class.java.name -> intent = requiredInfo(intent!!, server)
        }
        if (intent == null) {
            idleUntil { closed }
            return server.stop()
        }
        var viewer = Robolectric.buildActivity(HyprMXOfferViewerActivity::class.java, intent).setup()
        if (viewer.get().controller !is WebTrafficController) {
            idle(1)
            println("viewer: thank-you page ${shadowOf(viewer.get().controller!!.webView.webView).lastLoadedUrl}")
            leave(viewer.get(), "Exit")
            viewer.pause().stop().destroy()
            idleUntil { closed }
            return server.stop()
        }
        println("viewer shows the preloaded web view: ${(viewer.get().controller as WebTrafficController).webView in preloaded}")
        System.getProperty("ktsdk.taps")?.let { viewer = OfferPageUser(server, viewer).play(it.split(",")) }
        val controller = viewer.get().controller as WebTrafficController
        var lastCount = ""
        var askedToLeave = false
        val header = controller.webTrafficHeaderFragment
        var lastShown = ""
        while (!viewer.get().isFinishing) {
            idle(1)
            val url = shadowOf(controller.webView.webView).lastLoadedUrl ?: ""
            val shown = "page $url, header '${header.titleView.text}' countdown '${header.countDownView.text.takeIf { header.countDownView.visibility == View.VISIBLE } ?: ""}'"
            if (shown != lastShown) println("viewer: $shown").also { lastShown = shown }
            val count = header.pageCountView.text.toString()
            if (count != lastCount) println("viewer: header page count $count").also { lastCount = count }
            if (!askedToLeave && count.substringBefore("/") == System.getProperty("ktsdk.backOnPage")) {
                askedToLeave = true
                leave(viewer.get(), "Continue")
                leave(viewer.get(), "Exit")
                continue
            }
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

    /** The user presses back; the viewer asks whether to leave, and the user taps [choice]. */
    private fun leave(viewer: HyprMXOfferViewerActivity, choice: String) {
        println("user presses back")
        viewer.onBackPressedDispatcher.onBackPressed()
        idleUntil { viewer.controller!!.alertDialog?.isShowing == true }
        val dialog = viewer.controller!!.alertDialog!!
        val buttons = listOf(AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE).map { dialog.getButton(it) }
        println("viewer: dialog '${shadowOf(dialog).message}' ${buttons.joinToString(" ") { "[${it.text}]" }}")
        println("user taps $choice")
        buttons.single { it.text == choice }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        println("viewer: ${if (viewer.isFinishing) "closes" else "stays open"}")
    }

    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    private fun texts(activity: android.app.Activity) =
        activity.window.decorView.all().filter { it is TextView && it !is EditText && it !is Button }.joinToString(" | ") { (it as TextView).text }

    /** The no-offers screen: the user reads it and taps its button; gives no next screen. */
    private fun noOffers(intent: Intent): Intent? {
        val screen = Robolectric.buildActivity(HyprMXNoOffersActivity::class.java, intent).setup()
        val button = screen.get().window.decorView.all().filterIsInstance<Button>().single()
        println("no-offers screen: ${texts(screen.get())} [${button.text}]")
        println("user taps ${button.text}")
        button.performClick()
        screen.pause().stop().destroy()
        return null
    }

    /** The required-information form: gives the screen the SDK opens after it, or null when left. */
    private fun requiredInfo(intent: Intent, server: CoreJsServer): Intent? {
        val screen = Robolectric.buildActivity(HyprMXRequiredInformationActivity::class.java, intent).setup()
        val form = screen.get()
        val submit = form.window.decorView.all().filterIsInstance<Button>().single()
        println("form: ${texts(form)} [${submit.text}]")
        val tapSubmit = {
            println("user taps ${submit.text}")
            submit.performClick()
            form.inputs.filterValues { it.text.isEmpty() }.takeIf { it.isNotEmpty() }
                ?.let { println("form refuses: ${it.map { (name, input) -> "$name '${input.error}'" }.joinToString()}") }
        }
        tapSubmit()
        System.getProperty("ktsdk.formEntries", "age=42,birthday=2000-01-02,nickname=Robi").split(",").filter { "=" in it }.forEach {
            val input = form.inputs[it.substringBefore("=")] ?: return@forEach
            input.setText(it.substringAfter("="))
            println("user enters ${it.substringBefore("=")}: '${input.text}'")
        }
        tapSubmit()
        if (!form.isFinishing) {
            println("user presses back")
            form.onBackPressedDispatcher.onBackPressed()
        }
        screen.pause().stop().destroy()
        if (form.isBackPressed) return null
        var next: Intent? = null
        idleUntil { next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next != null }
        println("the server got: ${server.last("/required_info")?.json()?.optJSONObject("required_info")}")
        return next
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
