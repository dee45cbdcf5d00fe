/*
 * Date-set listener that forwards each selection to a replaceable delegate. Once the delegate is
 * null, selections are ignored.
 */
package app.viewcontroller

import app.media.WindowAttachListener

import android.app.DatePickerDialog
import android.widget.DatePicker

internal class DatePickerListenerWrapper(
    var delegate: DatePickerDialog.OnDateSetListener?
) : DatePickerDialog.OnDateSetListener {

    /**
     * The `window!!` throws if the dialog has no window yet. The listener is registered on the
     * dialog's decor view.
     */
    fun attachToDialog(dialog: DatePickerDialog) {
        dialog.window!!.decorView.viewTreeObserver.addOnWindowAttachListener(
            WindowAttachListener(this)
        )
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        delegate?.onDateSet(view, year, month, dayOfMonth)
    }
}
