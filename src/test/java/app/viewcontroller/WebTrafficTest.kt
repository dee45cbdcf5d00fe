/*
 * Drives a web-traffic offer with two pages and a two-second countdown through the offer viewer.
 * It checks that the start and impression events arrive first and that footer taps reach the JS
 * side. It then follows the header's page count, countdown, next and finish buttons, and checks
 * that the reward and close events arrive only after finishing.
 */
package app.viewcontroller

import android.view.MotionEvent
import android.view.View
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WebTrafficTest : OfferTest() {

    @Test
    fun showsPagesWithCountdownThenRewardsAndCloses() {
        // With two pages of two seconds each, the countdown reads :02 and then :01, and the next
        // button appears after the second tick.
        setting("ktsdk.offerPages", "2")
        setting("ktsdk.countdownSeconds", "2")
        val viewer = start(HyprMXOfferViewerActivity::class.java, showAd())
        val controller = viewer.get().controller as WebTrafficController
        val header = controller.webTrafficHeaderFragment
        val lastUrl = { shadowOf(controller.webView.webView).lastLoadedUrl }
        assertEquals(listOf("started", "impression"), heard)
        // the footer's links and icons reach the JS core
        val footer = controller.footerFragment
        assertEquals(2, footer.iconLayout.childCount)
        footer.iconLayout.getChildAt(0).performClick()
        // A down followed by an up event makes a tap on the footer text, which should reach the JS
        // side as the terms page link.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { footer.textView.onTouchEvent(MotionEvent.obtain(0, 0, it, 0f, 0f, 0)) }
        idle()
        val vm = controller.identifier()
        assertTrue(events(vm).contains("onIconTapped") && events(vm).contains("/page?n=terms"))
        assertEquals("Sponsored", header.titleView.text.toString())
        assertTrue(lastUrl().endsWith("/page?n=1"))
        assertEquals("1/2", header.pageCountView.text.toString())
        assertEquals(":02", header.countDownView.text.toString())
        countDown(1)
        assertEquals(":01", header.countDownView.text.toString())
        countDown(1)
        assertEquals(View.VISIBLE, header.nextButton.visibility)

        header.nextButton.performClick()
        idle()
        assertTrue(lastUrl().endsWith("/page?n=2"))
        assertEquals("2/2", header.pageCountView.text.toString())
        // On the last page (2/2) next stays gone, and finish takes its place once this page's
        // countdown ends.
        assertEquals(View.GONE, header.nextButton.visibility)
        countDown(1)
        countDown(1)
        assertEquals(View.VISIBLE, header.finishButton.visibility)

        header.finishButton.performClick()
        idle()
        assertTrue(viewer.get().isFinishing)
        viewer.pause().stop().destroy()
        // The reward and close events are waited for after the activity is torn down, until all
        // four have been heard.
        runUntil { heard.size == 4 }
        assertEquals(listOf("started", "impression", "rewarded coins 10", "closed true"), heard)
    }
}
