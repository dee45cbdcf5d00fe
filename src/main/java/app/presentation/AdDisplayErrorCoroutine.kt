/*
 * Logs a display error, tells the named placement's show listener it failed with a display error,
 * then reports the message to the presenter's client error controller.
 */
package app.presentation

import app.controller.SdkController
import app.media.HyprMXErrorType
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.utility.HyprMXLog

internal class AdDisplayErrorCoroutine (
    private val presenter: PresentationController,
    private val errorMessage: String?,
    private val placementName: String
) {
    fun execute() {
        val errorMsg = "adDisplayError with error: $errorMessage"
        HyprMXLog.d(errorMsg)
        val placement = (presenter.presentationDelegator as SdkController).getPlacement(placementName)

        placement.showListener?.onAdDisplayError(placement, HyprMXErrors.DISPLAY_ERROR)

        // The text sent here is the same prefixed message that was logged, so the log and the
        // report match.
        presenter.clientErrorController.reportClientError(
            HyprMXErrorType.HYPRErrorAdDisplay,
            errorMsg,
            2
        )
    }
}
