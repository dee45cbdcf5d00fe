/*
 * Tests the in-app browser overlay that a JS core drives, using helpers inherited from OfferTest.
 * A shown offer asks the core for the browser, and the browser activity is then started from the
 * intent the offer activity sent. Commands sent to the browser's view model update its toolbar and
 * navigation bar or start platform activities, and user actions come back as events recorded for
 * that view model. Each test ends by showing that the offer can open a new browser after the
 * previous one has closed.
 */
package overlay

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.CalendarContract
import app.viewcontroller.OfferTest
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.overlay.HyprMXBrowserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import overlay.session.NativeOverlayBridge

class BrowserTest : OfferTest() {

    /** Shows an offer whose page asks the JS core for the in-app browser; gives both activities. */
    private fun openBrowser(): Triple<HyprMXOfferViewerActivity, org.robolectric.android.controller.ActivityController<HyprMXBrowserActivity>, String> {
        val offer = start(HyprMXOfferViewerActivity::class.java, showAd()).get()
        val offerVm = offer.controller!!.identifier()
        // Creates a browser view model in the JS core that is linked to the offer's identifier and
        // points at the shop page.
        val vm = js("ViewModelController.create({browser: true, url: 'https://example.com/shop', offer: '$offerVm'}).id") as String
        command(offerVm, "showHyprMXBrowser('$vm')")
        // The offer activity sends the browser intent, which carries the view-model id as
        // baseAdId.
        val intent = shadowOf(offer).nextStartedActivity
        assertEquals(vm, intent.getStringExtra("baseAdId"))
        assertTrue(events(vm).contains("onBrowserReady"))
        // The browser activity is built from the captured intent, as Android would start it.
        return Triple(offer, start(HyprMXBrowserActivity::class.java, intent), vm)
    }

    @Test
    fun browserFollowsTheJsCoreAndClosesBack() {
        val (offer, browser, vm) = openBrowser()
        val activity = browser.get()
        val bar = activity.binding!!
        // The page loaded first is the URL given when the view model was created.
        assertEquals("https://example.com/shop", shadowOf(activity.webView.webView).lastLoadedUrl)
        // Back navigation starts disabled until the core enables it.
        assertFalse(bar.navBar.backButton.isEnabled)
        command(vm, "setHeader('Shop')")
        assertEquals("Shop", bar.toolbar.titleView.text.toString())
        command(vm, "setBackButtonEnabled(true)")
        command(vm, "setForwardButtonEnabled(true)")
        assertTrue(bar.navBar.backButton.isEnabled && bar.navBar.forwardButton.isEnabled)
        bar.navBar.backButton.performClick()
        bar.navBar.forwardButton.performClick()
        bar.navBar.shareButton.performClick()
        idle()
        // The three clicks reach the core as separate events once the main looper has run.
        listOf("onNavigateBackPressed", "onNavigateForwardPressed", "onSharePressed").forEach { assertTrue(it, events(vm).contains(it)) }

        // The toast text is passed as a string resource id and resolved on the app side.
        command(vm, "showToast(${android.R.string.ok})")
        assertEquals(context.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast())
        command(vm, "openShareSheet('https://example.com/shop')")
        // Platform intents are read from the offer activity's shadow, since they are started from
        // that activity rather than from the browser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(offer).nextStartedActivity.action)
        command(vm, """createCalendarEvent('{"description":"Sale","start":"2027-01-02T10:00:00+00:00"}')""")
        // The event description is expected as the calendar entry's title.
        assertEquals("Sale", shadowOf(offer).nextStartedActivity.getStringExtra(CalendarContract.Events.TITLE))
        command(vm, "openOutsideApplication('https://example.com/out')")
        assertEquals(Uri.parse("https://example.com/out"), shadowOf(offer).nextStartedActivity.data)

        command(vm, "captureImage()")
        // captureImage starts a chooser for a result; the test answers it with a content URI.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://pictures/2")))
        // Waits until the result URI reaches the core, because delivery is not immediate.
        runUntil { events(vm).contains("content://pictures/2") }
        assertTrue(events(vm).contains("imageCaptured"))

        command(vm, """permissionRequest('["${Manifest.permission.CAMERA}"]', 5)""")
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA)
        // Permission id 5 is the request code that comes back with the result, and the result is
        // reported as granted.
        activity.onRequestPermissionsResult(5, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(events(vm).contains("\"permissionId\":5") && events(vm).contains("\"granted\":true"))

        // Downloads a 4x4 image from the local server; success shows up as a "Picture saved"
        // toast.
        command(vm, "storePicture('${server.baseUrl()}/image.png?w=4&h=4')")
        runUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Picture saved") == true }

        bar.toolbar.closeButton.performClick()
        idle()
        // The close button only reports onClose; the activity finishes after the core answers with
        // closeBrowser.
        assertTrue(events(vm).contains("onClose"))
        command(vm, "closeBrowser()")
        assertTrue(activity.isFinishing)
        // Takes the finished browser through to destroy before a new one is opened.
        browser.pause().stop().destroy()

        // closed, so the offer may open the browser again
        val again = js("ViewModelController.create({browser: true, url: 'https://example.com/'}).id") as String
        command(offer.controller!!.identifier(), "showHyprMXBrowser('$again')")
        assertEquals(again, shadowOf(offer).nextStartedActivity.getStringExtra("baseAdId"))
    }

    @Test
    fun bridgeOutsideAnActivityOpensTabAndShareSheet() {
        // A ContextWrapper is not an Activity, so the intents the bridge starts land on the
        // Application's shadow.
        val bridge = NativeOverlayBridge(ContextWrapper(context))
        bridge.showPlatformBrowser("https://example.com/tab")
        assertEquals(Uri.parse("https://example.com/tab"), shadowOf(context as Application).nextStartedActivity.data)
        bridge.openShareSheet("https://example.com/shop")
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(context as Application).nextStartedActivity.action)
    }

    @Test
    fun displayErrorClosesTheBrowserAndBackIsToldOnce() {
        val (offer, browser, vm) = openBrowser()
        browser.get().onBackPressedDispatcher.onBackPressed()
        browser.get().onBackPressedDispatcher.onBackPressed()
        idle()
        // Two back presses are expected to produce exactly one onBackButtonPressed event.
        assertEquals(1, Regex("onBackButtonPressed").findAll(events(vm)).count())
        command(vm, "displayError('Page failed')")
        // displayError finishes the browser without any close event from the user.
        assertTrue(browser.get().isFinishing)
        // The browser here is finished but never destroyed, and the offer can still open a new
        // one.
        val again = js("ViewModelController.create({browser: true, url: 'https://example.com/'}).id") as String
        command(offer.controller!!.identifier(), "showHyprMXBrowser('$again')")
        assertEquals(again, shadowOf(offer).nextStartedActivity.getStringExtra("baseAdId"))
    }
}
