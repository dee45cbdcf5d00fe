/*
 * Handles touches on linked text. A press highlights the link under the finger, and a release
 * passes a URLSpan's url to the handler. Touches elsewhere clear the selection and fall through to
 * LinkMovementMethod.
 */
package app.media

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

class UrlLinkMovementMethod(private val urlHandler: UrlHandler) : LinkMovementMethod() {
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Converts the touch point into layout coordinates by removing padding and adding
            // scroll, so the line and offset lookups land on the touched character.
            val x = (event.x.toInt() - widget.totalPaddingLeft + widget.scrollX)
            val y = (event.y.toInt() - widget.totalPaddingTop + widget.scrollY)

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            val links = buffer.getSpans(off, off, ClickableSpan::class.java)
            if (links.isNotEmpty()) {
                when (action) {
                    MotionEvent.ACTION_DOWN -> Selection.setSelection(
                        buffer,
                        buffer.getSpanStart(links[0]),
                        buffer.getSpanEnd(links[0])
                    )

                    MotionEvent.ACTION_UP -> (links[0] as? URLSpan)?.let { span -> urlHandler.onLinkedClicked(span.url) }
                }
                // Consuming both down and up keeps the superclass from also acting on the link.
                // Clickable spans that are not URLSpans are highlighted but not invoked.
                return true
            } else {
                Selection.removeSelection(buffer)
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
