/*
 * Tests the screens shown before an offer: the required-information form and the no-offers screen.
 * showKind sets the offer kind and three required fields, then shows the ad, so the returned
 * intent opens the matching activity. The form limits each input, posts its values to
 * /required_info and starts the offer viewer. Leaving without an offer reports only a close that
 * did not finish.
 */
package app.viewcontroller

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.hyprmx.android.sdk.activity.HyprMXNoOffersActivity
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class RequiredInfoTest : OfferTest() {

    /** Shows an ad whose server answers the offer kind [kind]. */
    private fun showKind(kind: String): Intent {
        setting("ktsdk.offerKind", kind)
        // Each field is name:type with an optional limit. Age is a number up to 120, and nickname
        // text is cut to 4 characters.
        setting("ktsdk.requiredFields", "age:number:120,birthday:date,nickname:text:4")
        return showAd()
    }

    /**
     * Lists this view and all its descendants depth-first, so buttons and texts are found anywhere
     * in the window.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    @Test
    fun formKeepsLimitsAndSubmitsItsValuesBeforeTheAd() {
        val form = start(HyprMXRequiredInformationActivity::class.java, showKind("required_info")).get()
        val age = form.inputs["age"]!!
        age.setText("120")
        // Appending a digit would go past 120, so the input refuses it and the text stays as it
        // was.
        age.append("1")
        assertEquals("120", age.text.toString())
        age.setText("")
        assertEquals("", age.text.toString())
        age.setText("42")
        form.inputs["nickname"]!!.setText("Robinson")
        assertEquals("Robi", form.inputs["nickname"]!!.text.toString())

        form.inputs["birthday"]!!.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are zero-based, so month 0 shows as 01 in the field.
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
        val form = start(HyprMXRequiredInformationActivity::class.java, showKind("required_info")).get()
        // Submitting with empty fields marks age as Required and keeps the form open.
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
        val screen = start(HyprMXNoOffersActivity::class.java, showKind("no_offers"))
        val texts = screen.get().window.decorView.all().filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(texts.containsAll(listOf("No offers", "There are no offers for you right now.", "OK")))
        // The screen's single button closes it, and the ad then reports closed false with no start
        // or impression.
        screen.get().window.decorView.all().filterIsInstance<Button>().single().performClick()
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
        runUntil { heard.isNotEmpty() }
        assertEquals(listOf("closed false"), heard)
    }
}
