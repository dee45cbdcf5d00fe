/*
 * Checks an endpoint string with Android's URLUtil and reports an invalid one as a client error
 * rather than throwing.
 */
package app.controller

import android.webkit.URLUtil
import app.media.HyprMXErrorType

internal class EndpointValidator(
    private val controller: SdkController,
    private val endpoint: String
) {
    fun validate() {
        val configurator = controller.appModule.eventController
        // A valid URL produces no action; an invalid one only triggers the report, and the caller
        // continues normally.
        if (!URLUtil.isValidUrl(endpoint)) {
            configurator.clientErrorController
                .reportClientError(HyprMXErrorType.HYPRErrorInvalidEndpoint, "Invalid Endpoint: $endpoint", 4)
        }
    }
}
