package app.media

import android.app.Dialog
import android.content.DialogInterface
import android.view.ViewTreeObserver

/**
 * A dialog click listener that lets go of its delegate once the dialog's window is detached, so
 * the dialog cannot keep the activity behind the delegate alive.
 */
class DialogButtonListener(var delegate: DialogInterface.OnClickListener?) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        delegate?.onClick(dialog, which)
    }

    fun attach(dialog: Dialog) {
        dialog.window?.decorView?.viewTreeObserver?.addOnWindowAttachListener(WindowAttachListener(this))
    }
}

/**
 * Clears the wrapper's delegate when the window goes away.
 */
class WindowAttachListener(private val wrapper: Any) : ViewTreeObserver.OnWindowAttachListener {
    override fun onWindowAttached() {}

    override fun onWindowDetached() {
        when (wrapper) {
            is DialogButtonListener -> wrapper.delegate = null
            is app.viewcontroller.DatePickerListenerWrapper -> wrapper.delegate = null
        }
    }
}
