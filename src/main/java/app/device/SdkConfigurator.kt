/*
 * Exposes the client error controller and reads the SDK's base URL once, at construction.
 */
package app.device

import app.javascript.JsEngine
import app.network.NetworkController
import com.hyprmx.android.sdk.utility.HyprMXProperties

class SdkConfigurator(
    jsEngine: JsEngine,
    val clientErrorController: ClientErrorController,
    networkController: NetworkController
) {

    private val baseUrl = HyprMXProperties.baseUrl
}
