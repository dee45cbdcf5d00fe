/*
 * Base class for offer tests. It shows a placement, captures the activity the SDK starts and
 * drives the JS core behind each view model. heard collects listener callbacks as short strings in
 * arrival order, so tests compare whole sequences. Helpers that send commands idle the main looper
 * afterwards, so queued UI work runs before the assertions.
 */
package app.viewcontroller

import android.app.Activity
import android.app.Application
import android.content.Intent
import app.KtSdkTest
import app.controller.HyprMXDelegate
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.HyprMXRewardedShowListener
import com.hyprmx.android.sdk.placement.Placement
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * Shows ads of the ad server stand-in through the JS core, and records what the app's listener
 * hears.
 */
abstract class OfferTest : KtSdkTest() {
    val heard = mutableListOf<String>()

    val listener = object : HyprMXRewardedShowListener {
        override fun onAdStarted(placement: Placement) { heard += "started" }
        override fun onAdImpression(placement: Placement) { heard += "impression" }
        // The reward name and value are joined into one entry, for example "rewarded coins 10".
        override fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int) { heard += "rewarded $rewardName $rewardValue" }
        override fun onAdClosed(placement: Placement, finished: Boolean) { heard += "closed $finished" }
        override fun onAdDisplayError(placement: Placement, hyprMXError: HyprMXErrors) { heard += "error $hyprMXError" }
    }

    fun js(script: String): Any? = HyprMXDelegate.controller!!.appModule.jsEngine.evaluate(script)

    /** Initializes, loads the placement and shows it; gives the intent the SDK started. */
    fun showAd(placement: String = "rewarded", load: Boolean = true): Intent {
        assertTrue(initialize(HyprMXDelegate).isSuccess)
        val p = HyprMXDelegate.getPlacement(placement)
        if (load) {
            var loaded: Boolean? = null
            p.loadAd { loaded = it }
            runUntil { loaded != null }
        }
        p.showAd(listener)
        // The intent comes from the application's queue of started activities, and !! fails the
        // test if none appeared.
        return startedActivity()!!
    }

    fun startedActivity(): Intent? {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so repeated calls walk through later
        // starts.
        runUntil { intent = shadowOf(context as Application).nextStartedActivity; intent != null }
        return intent
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible, and
     * idling then runs the work those steps posted.
     */
    fun <T : Activity> start(type: Class<T>, intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { idle() }

    /** Runs a JS core command on the presenter of view model [vm]. */
    fun command(vm: String, call: String) {
        js("ViewModelController.getViewModel('$vm').presenter.$call;")
        idle()
    }

    /** The events view model [vm] received, as JSON. */
    fun events(vm: String): String = js("JSON.stringify(ViewModelController.getViewModel('$vm').events)") as String

    fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    fun countDown(seconds: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds))
}
