package app.viewcontroller

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.controller.HyprMXDelegate
import com.hyprmx.android.sdk.activity.HyprMXNoOffersActivity
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class RequiredInfoTest : OfferTest() {

    private val ui = "{title: 'Almost there', message: 'Tell us about you', button_text: 'Continue', background_color: '#FFFFFF'}"

    /** Loads an ad, lets the server's answer carry [change], and shows it. */
    private fun showChanged(change: String): Intent {
        assertTrue(initialize(HyprMXDelegate).isSuccess)
        var loaded = false
        HyprMXDelegate.getPlacement("rewarded").loadAd { loaded = true }
        runUntil { loaded }
        js("var ad = HYPRCore.ads.rewarded; ad.ui = $ui; $change")
        HyprMXDelegate.getPlacement("rewarded").showAd(listener)
        return startedActivity()!!
    }

    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    private val fields = "ad.required_info = [{name: 'age', title: 'Age', type: 'number', max_value: 120}, " +
        "{name: 'birthday', title: 'Birthday', type: 'date'}, {name: 'nickname', title: 'Nickname', type: 'text', max_length: 4}];"

    @Test
    fun formKeepsLimitsAndSubmitsItsValuesBeforeTheAd() {
        val form = start(HyprMXRequiredInformationActivity::class.java, showChanged(fields)).get()
        val age = form.inputs["age"]!!
        age.setText("120")
        age.append("1")
        assertEquals("120", age.text.toString())
        age.setText("")
        assertEquals("", age.text.toString())
        age.setText("42")
        form.inputs["nickname"]!!.setText("Robinson")
        assertEquals("Robi", form.inputs["nickname"]!!.text.toString())

        form.inputs["birthday"]!!.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2000, 0, 2)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("2000-01-02", form.inputs["birthday"]!!.text.toString())

        val submit = form.window.decorView.all().filterIsInstance<Button>().single { it.text == "Continue" }
        submit.performClick()
        assertTrue(form.isFinishing)
        val next = startedActivity()!!
        assertEquals(HyprMXOfferViewerActivity::class.java.name, next.component!!.className)
        val sent = server.requests().single { it.path == "/required_info" }.body
        assertTrue(sent, sent.contains("\"age\":\"42\"") && sent.contains("\"birthday\":\"2000-01-02\"") && sent.contains("\"nickname\":\"Robi\""))
    }

    @Test
    fun emptyFieldsAreNotSentAndBackCancels() {
        val form = start(HyprMXRequiredInformationActivity::class.java, showChanged(fields)).get()
        form.submit()
        assertEquals("Required", form.inputs["age"]!!.error)
        assertTrue(!form.isFinishing)
        form.onBackPressedDispatcher.onBackPressed()
        assertTrue(form.isBackPressed && form.isFinishing)
        runUntil { heard.isNotEmpty() }
        assertEquals(listOf("closed false"), heard)
    }

    @Test
    fun noOffersScreenDismissesTheAd() {
        val screen = start(HyprMXNoOffersActivity::class.java, showChanged("ad.type = 'no_offers';"))
        val texts = screen.get().window.decorView.all().filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(texts.containsAll(listOf("Almost there", "Tell us about you", "Continue")))
        screen.get().window.decorView.all().filterIsInstance<Button>().single().performClick()
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
        runUntil { heard.isNotEmpty() }
        assertEquals(listOf("closed false"), heard)
    }
}
