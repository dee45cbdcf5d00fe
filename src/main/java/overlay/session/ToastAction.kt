/*
 * Shows a short toast with the string resource's text, using the presenter's context. Nothing is
 * shown without a context, and an unknown resource id throws.
 */
package overlay.session

import android.widget.Toast

class ToastAction(private val controller: OverlayPresenter, private val messageResId: Int) {
    suspend operator fun invoke() {
        controller.context?.apply {
            val message = getString(messageResId)
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }
}
