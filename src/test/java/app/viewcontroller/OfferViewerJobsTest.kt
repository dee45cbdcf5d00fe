/*
 * Tests what the offer viewer does on JS core commands. These are closing, back handling, dialogs,
 * toasts, leaving the app, image capture, permissions, orientation, power state, measurement
 * sessions and picture saving. Each test shows a rewarded ad, opens HyprMXOfferViewerActivity with
 * the started intent and sends presenter commands by view model id. It then checks the activity,
 * its controller or the core's events. The listener calls in heard, read after the activity is
 * destroyed, show how the ad ended.
 */
package app.viewcontroller

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.CalendarContract
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class OfferViewerJobsTest : OfferTest() {

    /**
     * Returns the running activity controller together with the view model id its controller
     * reports.
     */
    private fun showOffer(): Pair<org.robolectric.android.controller.ActivityController<HyprMXOfferViewerActivity>, String> {
        val viewer = start(HyprMXOfferViewerActivity::class.java, showAd())
        return viewer to viewer.get().controller!!.identifier()
    }

    @Test
    fun thankYouAdShowsItsPageAndClosesRewarded() {
        // This offer kind makes the viewer use ThankYouViewController, which loads its page inside
        // offerContainer.
        setting("ktsdk.offerKind", "thank_you")
        val viewer = start(HyprMXOfferViewerActivity::class.java, showAd())
        val controller = viewer.get().controller as ThankYouViewController
        assertTrue(shadowOf(controller.webView.webView).lastLoadedUrl!!.endsWith("/page?n=thank_you"))
        assertEquals(controller.offerContainer, controller.webView.parent)

        command(controller.identifier(), "closeAdExperience()")
        assertTrue(viewer.get().isFinishing)
        // The callbacks are awaited only after the activity has gone through its full teardown.
        viewer.pause().stop().destroy()
        runUntil { heard.size == 4 }
        assertEquals(listOf("started", "impression", "rewarded coins 10", "closed true"), heard)
    }

    @Test
    fun backAsksBeforeExitAndCustomCloseCloses() {
        val (viewer, vm) = showOffer()
        val controller = viewer.get().controller!!
        // While the view is not closable, a back press never reaches the core's events.
        command(vm, "setClosable(false)")
        viewer.get().onBackPressedDispatcher.onBackPressed()
        idle()
        assertFalse(events(vm).contains("onBackPressed"))
        command(vm, "setClosable(true)")
        viewer.get().onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(events(vm).contains("onBackPressed"))
        command(vm, "showCancelDialog('Leave this offer?', 'Exit', 'Continue')")
        controller.alertDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(!viewer.get().isFinishing)
        command(vm, "showCancelDialog('Leave this offer?', 'Exit', 'Continue')")
        // Dismissing from the core also clears the controller's alertDialog field.
        command(vm, "dismissOfferCancellationDialog()")
        assertEquals(null, controller.alertDialog)

        command(vm, "useCustomClose(true)")
        val close = controller.layout.findViewById<View>(resources.R.id.customCloseButton)!!
        close.performClick()
        idle()
        assertTrue(events(vm).contains("onCloseClicked"))
        assertTrue(viewer.get().isFinishing)
        viewer.pause().stop().destroy()
        runUntil { heard.any { it.startsWith("closed") } }
        // Left before the end: not rewarded, not finished.
        assertEquals(listOf("started", "impression", "closed false"), heard)
    }

    @Test
    fun showsScriptDialogErrorDialogAndToast() {
        val (viewer, vm) = showOffer()
        val controller = viewer.get().controller!!
        // The first button becomes the positive one, and clicking it loads its script as a
        // javascript: URL.
        command(vm, """showDialog(JSON.stringify({title: 'Bonus', message: 'Pick one', buttons: [{name: 'Yes', script: 'accept()'}, {name: 'No', script: ''}]}))""")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Pick one", shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("javascript:accept()", shadowOf(controller.webView.webView).lastLoadedUrl)

        command(vm, "showErrorDialog('Something went wrong')")
        val error = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Something went wrong", shadowOf(error).message.toString())
        // The error dialog is dismissed through its negative button, which is reported as
        // onDialogDismissed.
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(events(vm).contains("onDialogDismissed"))

        // showToast takes a string resource id, and the toast shows the resolved text.
        command(vm, "showToast(${android.R.string.ok})")
        assertEquals(context.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reachesOutsideTheAd() {
        val (viewer, vm) = showOffer()
        val activity = viewer.get()
        val controller = activity.controller!!
        val app = shadowOf(context as android.app.Application)
        // Intents may be started from the activity or from the application, so both queues are
        // read.
        fun next(): Intent = shadowOf(activity).nextStartedActivity ?: app.nextStartedActivity

        command(vm, "showPlatformBrowser('https://example.com/tab')")
        assertEquals(Uri.parse("https://example.com/tab"), next().data)
        assertTrue(events(vm).contains("onPlatformBrowserShown"))
        // back from the tab, the offer may open a browser again
        viewer.pause().resume()
        command(vm, "showPlatformBrowser('https://example.com/tab')")
        assertEquals(Uri.parse("https://example.com/tab"), next().data)
        command(vm, "openOutsideApplication('https://example.com/out')")
        assertEquals(Uri.parse("https://example.com/out"), next().data)
        command(vm, "openShareSheet('Look at this')")
        val share = next()
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The chooser carries the shared text inside its EXTRA_INTENT.
        assertEquals("Look at this", share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        command(vm, """createCalendarEvent('{"description":"Sale","location":"Shop","start":"2027-01-02T10:00:00+00:00"}')""")
        val event = next()
        assertEquals(Intent.ACTION_INSERT, event.action)
        // The event description becomes the TITLE extra of the calendar insert.
        assertEquals("Sale", event.getStringExtra(CalendarContract.Events.TITLE))

        command(vm, "captureImage()")
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        // The picked URI comes back as the chooser's activity result and must reach the core's
        // events.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://pictures/1")))
        runUntil { events(vm).contains("content://pictures/1") }
        assertTrue(events(vm).contains("imageCaptured"))

        // The core's request code 3 is used both for the system permission request and for its
        // answer.
        command(vm, """permissionRequest('["${Manifest.permission.CAMERA}"]', 3)""")
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(3, request.requestCode)
        activity.onRequestPermissionsResult(3, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(events(vm).contains("permissionResponse"))

        command(vm, "setOrientationProperties(false, 'landscape')")
        // 'landscape' maps to SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        command(vm, "reportPowerState()")
        // The power state is pushed into the page by evaluating JavaScript, so the last script is
        // polled for it.
        runUntil { shadowOf(controller.webView.webView).lastEvaluatedJavascript?.contains("hyprDevicePowerState") == true }
        assertTrue(shadowOf(controller.webView.webView).lastEvaluatedJavascript.contains("low_power_mode_off"))

        // Starting a session stores it, with an adSession, on the ad container, and ending it sets
        // omSession back to null.
        command(vm, """startOMSession('{"partner":"jungroup"}')""")
        val session = controller.adContainer!!.omSession!!
        assertNotNull(session.adSession)
        command(vm, "endOMSession()")
        assertEquals(null, controller.adContainer!!.omSession)

        // Asks for a 4 by 4 image from the server. Saving completes later, so the toast is polled.
        command(vm, "storePicture('${server.baseUrl()}/image.png?w=4&h=4')")
        runUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Picture saved") == true }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Picture saved as image"))
    }

    @Test
    fun initializingAgainClosesTheOpenAd() {
        val (viewer, _) = showOffer()
        // A second initialize while the ad is open finishes the viewer, and the ad reports a close
        // without reward.
        assertTrue(initialize(app.controller.HyprMXDelegate).isSuccess)
        assertTrue(viewer.get().isFinishing)
        runUntil { heard.size == 3 }
        assertEquals(listOf("started", "impression", "closed false"), heard)
    }

    @Test
    fun showingWithoutAnAdTellsOfADisplayError() {
        assertTrue(initialize(app.controller.HyprMXDelegate).isSuccess)
        // Nothing is loaded before showAd, so the listener gets only a display error and no start.
        app.controller.HyprMXDelegate.getPlacement("rewarded").showAd(listener)
        runUntil { heard.isNotEmpty() }
        assertEquals(listOf("error DISPLAY_ERROR"), heard)
    }
}
