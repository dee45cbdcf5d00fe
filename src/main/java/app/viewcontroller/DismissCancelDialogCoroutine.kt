/*
 * Logs, then dismisses any cancellation alert dialog and clears the reference, so a repeat call
 * does nothing.
 */
package app.viewcontroller

import com.hyprmx.android.sdk.utility.HyprMXLog

internal class DismissCancelDialogCoroutine(private val controller: HyprMXBaseViewController) {
    suspend operator fun invoke() {
        HyprMXLog.d("dismissOfferCancellationDialog")
        controller.alertDialog?.dismiss()
        controller.alertDialog = null
    }
}
