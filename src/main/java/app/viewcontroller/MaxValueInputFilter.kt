/*
 * Decides each edit by rebuilding the text it would produce and parsing that as an integer.
 */
package app.viewcontroller

import android.text.InputFilter
import android.text.Spanned

import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * Rejects edits that would make the field's integer value exceed [maxValue].
 */
internal class MaxValueInputFilter(private val maxValue: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        try {
            // The text after the edit is the kept prefix, the inserted span and the kept suffix.
            // For example, dest "12", dstart = dend = 2 and source "3" give "123".
            val input = dest.toString().substring(0, dstart) + source.subSequence(start, end) +
                    dest.toString().substring(dend, dest.toString().length)
            // Returning null keeps the edit as typed, and returning "" drops it. Empty text,
            // non-digits or values beyond the Int range throw and are refused, so deleting the
            // last character is refused too.
            if (Integer.parseInt(input) <= maxValue) {
                return null
            }
        } catch (e: NumberFormatException) {
            HyprMXLog.d("NumberFormatException for EditText field input: ${e.localizedMessage}")
        }
        return ""
    }
}
